// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud.GrammarListener): grammar build callback.
package com.iflytek.cloud;

public interface GrammarListener {
    void onBuildFinish(String grammarId, SpeechError error);
}
