package com.alnolin.commonbase.bean;

import java.io.Serializable;

/**
 * Extra passed under "intent_bean" to screens that take no fields from it.
 */
public class IntentBean implements Serializable {
}
