package app.chat.message;

import java.io.Serializable;

/**
 * A red pack as it travels in IM messages (the "redpack" object of a custom element) and in room
 * messages of a live broadcast. Two packs are the same pack when their ids are equal.
 */
public class RedPack implements Serializable {
    public String redpack_id;
    public String packet_desc;
    public String icon_url;
    public String username;
    public String user_id;
    /** 1: every share the same amount; otherwise random shares. */
    public int type;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RedPack)) {
            return false;
        }
        String id = ((RedPack) o).redpack_id;
        return redpack_id == null ? id == null : redpack_id.equals(id);
    }

    @Override
    public int hashCode() {
        return redpack_id == null ? 0 : redpack_id.hashCode();
    }
}
