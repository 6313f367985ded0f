/*
 * Adapts MMessage to a sectioned list: one constructor builds a header row, the other a message
 * row.
 */
package com.nornelin.icokit.model.bean;

import com.chad.library.adapter.base.entity.SectionEntity;

public class MsgSection extends SectionEntity<MMessage> {

    public MsgSection(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public MsgSection(MMessage t) {
        super(t);
    }
}
