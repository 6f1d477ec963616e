/*
 * Models one DXF element as tagged group-code data plus nested child elements. AddReplace updates
 * the value of an existing code in place rather than adding a second entry, and it enforces the
 * optional acceptance list. AddElement appends children without any check.
 */
package com.garrobex.dxf.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * DXF 元素：起始标记（如 0/SECTION）、组码数据、子元素、结束标记（如 0/ENDSEC）。
 * 写出顺序：startTag、data、elements、endTag；标记为null时不写。
 */
public class Element {
    public List<Data> data;
    public List<Element> elements;
    public Data startTag;
    public Data endTag;
    // 可接受的组码，为空时接受全部
    public List<Integer> dataAcceptanceList;

    public Element() {
        data = new ArrayList<Data>();
        elements = new ArrayList<Element>();
        dataAcceptanceList = new ArrayList<Integer>();
    }

    /**
     * 设置组码的值：已有该组码时替换，否则追加
     */
    public void AddReplace(int code, Object value) throws UnexpectedElement {
        // An empty list accepts every code. Otherwise a code missing from the list throws before
        // the data is changed.
        if (!dataAcceptanceList.isEmpty() && !dataAcceptanceList.contains(code)) {
            throw new UnexpectedElement("group code " + code + " not accepted");
        }
        // Only the first entry with the code is replaced, so entries added directly to data can
        // leave duplicates behind.
        for (Data d : data) {
            if (d.code == code) {
                d.data = value;
                return;
            }
        }
        data.add(new Data(code, value));
    }

    public void AddElement(Element element) throws UnexpectedElement {
        elements.add(element);
    }
}
