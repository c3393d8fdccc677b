// Stand-in for the thermal printer SDK's com.printer.sdk.Table: rows of separated cells padded to column widths.
package com.printer.sdk;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Table {
    private static final Charset GBK = Charset.forName("GBK");
    private final String separator;
    private final int[] widths;
    private final List<String> rows = new ArrayList<>();
    private boolean alignRight;

    public Table(String firstRow, String separator, int[] widths) {
        this.separator = separator;
        this.widths = widths;
        rows.add(firstRow);
    }

    public void addRow(String row) {
        rows.add(row);
    }

    /** Right-aligns every column after the first. */
    public void setColumnAlignRight(boolean alignRight) {
        this.alignRight = alignRight;
    }

    /** Widths count half-width cells; a character that takes two GBK bytes takes two cells. */
    public String getTableText() {
        StringBuilder sb = new StringBuilder();
        for (String row : rows) {
            String[] cells = row.split(Pattern.quote(separator), -1);
            for (int i = 0; i < cells.length; i++) {
                int pad = i < widths.length ? widths[i] - cells[i].getBytes(GBK).length : 0;
                String spaces = " ".repeat(Math.max(pad, 0));
                sb.append(alignRight && i > 0 ? spaces + cells[i] : cells[i] + spaces);
            }
            sb.append('\n');
        }
        return sb.toString();
    }
}
