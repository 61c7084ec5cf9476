/*
 * Wraps either an EMGroup chat group or a User as one contact entry. getUsername and getName check
 * the group first and fall back to the user. getHeader derives a one-letter index header from the
 * display name.
 */
package net.quanotec.app.six.entity;

import android.text.TextUtils;

import com.easemob.chat.EMGroup;
import com.easemob.util.HanziToPinyin;

import java.util.ArrayList;
import java.util.Locale;

public class GroupUser {
    private EMGroup group;
    private User user;

    public EMGroup getGroup() {
        return group;
    }

    public void setGroup(EMGroup group) {
        this.group = group;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean isGroup() {
        return this.group != null;
    }

    public boolean isUser() {
        return this.user != null;
    }

    public String getUsername() {
        return isGroup() ? group.getGroupId() : user.getUsername();
    }

    public String getName() {
        return isGroup() ? group.getGroupName() : user.getName();
    }

    /**
     * The header is the pinyin of the name's first character, cut to its first letter and
     * uppercased. If that letter's lowercase form falls outside a–z, for example a digit, the
     * header becomes "#". On the user path the result is written into the User, so this getter
     * changes the user's stored header.
     */
    public String getHeader() {
        // Filled only on the group path; the user path keeps its result in the User instead.
        String header = "";
        if (user != null) {
            String name = user.getName();
            if (TextUtils.isEmpty(name)) {
                // A null or empty name gives "#" without a pinyin lookup.
                user.setHeader("#");
            } else {
                ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(name.substring(0, 1));
                if (tokens == null || tokens.size() == 0) {
                    user.setHeader("#");
                } else {
                    user.setHeader(tokens.get(0).target.substring(0, 1).toUpperCase(Locale.getDefault()));
                    char h = user.getHeader().toLowerCase(Locale.getDefault()).charAt(0);
                    if (h < 'a' || h > 'z') {
                        user.setHeader("#");
                    }
                }
            }
        } else {
            // Reached only when user is null, so group must be set here.
            String name = group.getGroupName();
            if (TextUtils.isEmpty(name)) {
                header = "#";
            } else {
                ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(name.substring(0, 1));
                if (tokens == null || tokens.size() == 0) {
                    header = "#";
                } else {
                    header = tokens.get(0).target.substring(0, 1).toUpperCase(Locale.getDefault());
                    char h = header.toLowerCase(Locale.getDefault()).charAt(0);
                    if (h < 'a' || h > 'z') {
                        header = "#";
                    }
                }
            }
        }

        // When user is null this returns the local header, and otherwise the value just stored on
        // the user.
        return isGroup() ? header : user.getHeader();
    }
}
