/*
 * Resolves a group or member id to its display name by querying the matching database manager, and
 * falls back to the id as text.
 */
package com.alvonor.talkabout.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alvonor.talkabout.gen.DBGroup;
import com.alvonor.talkabout.gen.DBGroupManager;
import com.alvonor.talkabout.gen.DBMember;
import com.alvonor.talkabout.gen.DBMemberManager;

public class QueryUtil {

    /**
     * 按id查找群或成员名称，查不到时返回id本身
     */
    public static String findNameById(Context context, long id ,boolean isGroup) {
        // Kept when the record is missing or its name is empty, e.g. id 42 then returns "42".
        String name = Long.toString(id);
        if (isGroup) {
            DBGroup group = DBGroupManager.get(context).queryByGroupId(id);
            if (group != null && !TextUtils.isEmpty(group.getName())) {
                name = group.getName();
            }
        } else {
            DBMember member = DBMemberManager.get(context).queryByMemberId(id);
            if (member != null && !TextUtils.isEmpty(member.getName())) {
                name = member.getName();
            }
        }
        return name;
    }

}
