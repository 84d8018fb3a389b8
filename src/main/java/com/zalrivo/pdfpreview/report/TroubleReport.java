/*
 * Turns a flat list of strings into a trouble report on the inherited document, using the
 * inherited baseFont. addTable groups the strings into three-field KeyValue rows and splits them
 * into a leading cpdiagnoseBeans list and a trailing downBeans list. It then builds PdfSection
 * groups from downBeans. addRowTable draws cpdiagnoseBeans as a three-column table. addSections
 * then prints each group through addSectionRow, and parseIntOrZero and isHexNumber are the lenient
 * parsers behind the splitting, grouping and cell colours.
 */
package com.zalrivo.pdfpreview.report;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.zalrivo.pdfpreview.model.KeyValue;
import com.zalrivo.pdfpreview.model.PdfSection;
import com.zalrivo.pdfpreview.model.ShopInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于诊断仪故障报告
 */
public class TroubleReport extends AbstractTableSection {

    public TroubleReport(Context context, ShopInfo shopInfo, String pdfPath,
                         List<String> head, List<String> data) {
        super(context, shopInfo, pdfPath, head, data, null);
    }

    @Override
    protected void addTable() throws DocumentException {
        if (null != rows) {
            // 将row中的内容转换成List<KeyValue>形式
            List<KeyValue> rowsList;
            List<KeyValue> tempRowsList = new ArrayList<KeyValue>();
            final int rowsSize = rows.size();
            // capacity is an upper bound on the number of triples, for example 9 strings give 9 /
            // 3 + 1 = 4.
            int capacity = rowsSize / 3 + 1;
            rowsList = new ArrayList<KeyValue>(capacity);
            for (int i = 0; i < rowsSize; i++) {
                // Only indices divisible by 3 start a KeyValue, so 9 strings yield triples
                // starting at indices 0, 3 and 6.
                if (i % 3 == 0) {
                    KeyValue temp = new KeyValue(rows.get(i), rows.get(i + 1), rows.get(i + 2));
                    rowsList.add(temp);
                }
            }

            List<PdfSection> table = null;
            List<KeyValue> cpdiagnoseBeans = new ArrayList<KeyValue>();
            List<KeyValue> downBeans = new ArrayList<KeyValue>(capacity);
            // isDownBean is a one-way switch. Once it turns true every later row goes to
            // downBeans, and rows before it stay in cpdiagnoseBeans.
            boolean isDownBean = false;
            int size = rowsList.size();
            for (int i = 0; i < size; i++) {
                KeyValue bean = rowsList.get(i);
                // A row whose three fields are all empty only flips the switch; the row itself
                // goes into neither list.
                if (TextUtils.isEmpty(bean.unit) && TextUtils.isEmpty(bean.key) && TextUtils.isEmpty(bean.value)) {
                    isDownBean = true;
                    Log.i("TroublePDF", "isDownBean empty");
                } else {
                    // The switch also flips at the first key whose text after its first character,
                    // with the listed separator characters removed, parses as a hex int. For
                    // example X12:AB tests 12AB and flips, while Name tests ame and does not.
                    if (!isDownBean && !bean.key.isEmpty() && isHexNumber(
                            bean.key.substring(1).replace("-", "").replace("_", "").
                                    replace(":", "").replace("#", "")
                                    .replace("$", "").replace("%", "")
                                    .replace("@", "").replace(".", ""))) {
                        // When a key flips the switch, the last two rows are moved from
                        // cpdiagnoseBeans to downBeans in their original order, so they come
                        // before the flipping row. With fewer than two earlier rows nothing moves.
                        if (cpdiagnoseBeans.size() > 1) {
                            downBeans.add(cpdiagnoseBeans.remove(cpdiagnoseBeans.size() - 2));
                            downBeans.add(cpdiagnoseBeans.remove(cpdiagnoseBeans.size() - 1));
                        }
                        isDownBean = true;
                        Log.i("TroublePDF", "isDownBean id=" + bean.key);
                    }
                    if (isDownBean)
                        downBeans.add(bean);
                    else
                        cpdiagnoseBeans.add(bean);
                }
            }

            KeyValue temp;
            // With no diagnose rows, every down row goes into one group. Title and content are
            // overwritten on each pass, so they end up taken from the last row.
            if (cpdiagnoseBeans.isEmpty()) {//下降数据
                table = new ArrayList<PdfSection>();
                PdfSection group = new PdfSection();
                table.add(group);
                group.items = new ArrayList<KeyValue>();
                size = downBeans.size();
                for (int i = 0; i < size; i++) {
                    temp = downBeans.get(i);
                    group.title = temp.unit;
                    group.content = temp.value;
                    group.items.add(temp);
                }
            } else {//诊断数据
                size = downBeans.size();
                PdfSection group = null;
                for (int i = 0; i < size; i++) {
                    temp = downBeans.get(i);
                    // Parentheses are stripped from the stored value in place, so a value of (3)
                    // becomes 3 for parseIntOrZero below and also for the printed group content
                    // and item values.
                    temp.value = temp.value.replace("(", "");
                    temp.value = temp.value.replace(")", "");
                    KeyValue nextKeyValue = null;
                    if (i + 1 < size) {
                        nextKeyValue = downBeans.get(i + 1);
                    }
                    boolean isSameLevel = false;
                    if (null != nextKeyValue) {
                        // Only part of the next key is tested. For a key of length 7, maxEnd = 5
                        // keeps indices 1 to 4, and a key of 4 or fewer characters is tested from
                        // index 1 to its end.
                        int maxEnd = nextKeyValue.key.length();

                        if (maxEnd > 4) {
                            maxEnd = 5;
                        }
                        // isSameLevel is true when that slice is not hex. The last row has no next
                        // key, so isSameLevel stays false and the last row never opens a group.
                        isSameLevel = !isHexNumber(nextKeyValue.key.substring(1, maxEnd)
                                .replace("-", "").replace("_", "")
                                .replace(":", "").replace("#", "")
                                .replace("$", "").replace("%", "")
                                .replace("@", "").replace(".", "")
                                .replace("(", "").replace(")", ""));
                    }

                    // A row opens a new group only when its value is a positive integer and the
                    // next key is not hex. The opening row becomes the group's title and content,
                    // not an item. Other rows join the most recent group, rows before the first
                    // group are dropped, and innerCount only sizes the list without limiting it.
                    int innerCount = parseIntOrZero(temp.value);
                    if (innerCount > 0 && isSameLevel) {
                        if (table == null)
                            table = new ArrayList<PdfSection>();
                        group = new PdfSection();
                        group.title = temp.unit;
                        group.content = temp.value;
                        group.items = new ArrayList<KeyValue>(innerCount);
                        table.add(group);
                    } else if (group != null)
                        group.items.add(temp);
                }
            }

            // The diagnose table is drawn before the groups. addSections gets isDown true exactly
            // in the single-group branch above, and a table left null because no group opened
            // prints nothing.
            addRowTable(cpdiagnoseBeans);
            addSections(table, cpdiagnoseBeans.isEmpty());
        }
    }

    private void addRowTable(List<KeyValue> rowList) throws DocumentException {
        if (!rowList.isEmpty()) {
            // Widths are relative, so 2.6, 1 and 1.3 split the full width roughly 53, 20 and 27
            // percent.
            float[] widths = {2.6f, 1f, 1.3f};
            PdfPTable itable = new PdfPTable(widths);
            itable.setWidthPercentage(100);
            itable.setHorizontalAlignment(Element.ALIGN_LEFT);

            // The first entry becomes the header row and is not repeated in the body, which starts
            // at index 1.
            KeyValue head = rowList.get(0);

            Font headFont = new Font(baseFont, 11, Font.BOLD);
            headFont.setColor(255, 255, 255);

            // One cell object is reconfigured and added for each column, relying on
            // PdfPTable.addCell taking the cell's settings at that moment. A border side disabled
            // for one column stays disabled until it is re-enabled.
            PdfPCell borderCell = new PdfPCell();
            borderCell.setFixedHeight(20);
            borderCell.setBorderColor(new BaseColor(0xd5, 0xd5, 0xd5));// 边框颜色
            borderCell.setBackgroundColor(BaseColor.DARK_GRAY);// 表格头部背景色
            borderCell.setVerticalAlignment(Element.ALIGN_MIDDLE);

            int t = 0;
            while (t < 3) {
                if (t == 0 && t != 2)
                    borderCell.disableBorderSide(PdfPCell.LEFT);
                else if (t == 2 && t != 0)
                    borderCell.disableBorderSide(PdfPCell.RIGHT);
                if (t == 0)
                    borderCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                else
                    borderCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                // Columns are filled in the order unit, value, key, in both the header and the
                // body.
                String cellValue = null;
                if (t == 0) {
                    cellValue = head.unit;
                } else if (t == 1) {
                    cellValue = head.value;
                } else if (t == 2) {
                    cellValue = head.key;
                }
                Paragraph cellContext = new Paragraph(cellValue, headFont);
                borderCell.setPhrase(cellContext);
                itable.addCell(borderCell);
                t++;
            }

            // 表格体
            PdfPCell betweenCell = new PdfPCell();
            betweenCell.setFixedHeight(32);
            betweenCell.setBorderColor(new BaseColor(0xd5, 0xd5, 0xd5));
            betweenCell.setVerticalAlignment(Element.ALIGN_MIDDLE);

            int count = rowList.size();
            for (int i = 1; i < count; i++) {
                KeyValue cellData = rowList.get(i);
                for (int j = 0; j < 3; j++) {
                    // Odd row indices get the light fill and even ones white, so body row 1 is
                    // shaded and row 2 is plain.
                    if (i % 2 != 0) {
                        betweenCell.setBackgroundColor(new BaseColor(0xf9, 0xf8, 0xf7));// cell背景色
                    } else {
                        betweenCell.setBackgroundColor(BaseColor.WHITE);
                    }
                    Font body = new Font(baseFont, 11, Font.BOLD);
                    // The middle column re-enables both sides on the shared cell, restoring the
                    // left border that column 0 turned off.
                    if (j == 0 && j != 2)
                        betweenCell.disableBorderSide(PdfPCell.LEFT);
                    else if (j == 2 && j != 0)
                        betweenCell.disableBorderSide(PdfPCell.RIGHT);
                    else {
                        betweenCell.enableBorderSide(PdfPCell.LEFT);
                        betweenCell.enableBorderSide(PdfPCell.RIGHT);
                    }
                    if (j == 0) {
                        betweenCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                        body.setColor(BaseColor.BLACK);
                    } else {
                        betweenCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                        // The value and key columns are coloured from the row's value. A positive
                        // integer such as 2 gives red, while 0, a negative number or non-numeric
                        // text gives green.
                        if (parseIntOrZero(cellData.value) > 0)
                            body.setColor(215, 40, 42);
                        else
                            body.setColor(83, 178, 50);
                    }
                    String cellValue = "";
                    if (j == 0) {
                        cellValue = cellData.unit;
                    } else if (j == 1) {
                        cellValue = cellData.value;
                    } else if (j == 2) {
                        cellValue = cellData.key;
                    }
                    Paragraph cellContext = new Paragraph(cellValue, body);
                    betweenCell.setPhrase(cellContext);
                    itable.addCell(betweenCell);
                }
            }
            document.add(itable);
        }
    }

    /**
     * With isDown false, each group gets a red heading numbered from 1 with its title and content,
     * and item printing starts at index 1, so the first item of each group is not printed. With
     * isDown true there is no heading and every item prints.
     */
    private void addSections(List<PdfSection> table, boolean isDown) throws DocumentException {
        if (table != null) {
            Font font = new Font(baseFont, 12, Font.BOLD);
            font.setColor(BaseColor.RED);
            int size = table.size();
            for (int i = 0; i < size; i++) {
                PdfSection group = table.get(i);
                Paragraph temp;
                if (!isDown) {
                    temp = new Paragraph((i + 1) + ".   " + group.title + " \u2014\u2014 ( " + group.content + " )",
                            font);
                    temp.setSpacingBefore(16);
                    temp.setSpacingAfter(6);
                    document.add(temp);
                }

                final int s = isDown ? 0 : 1;
                int count = group.items.size();
                // Numbering works as follows: a down group prints 1., 2., and so on, while group 2
                // with items a, b and c prints b and c as 2.1 and 2.2. k counts printed rows only,
                // so the first printed row of every group is shaded.
                for (int j = s, k = 0; j < count; j++) {
                    KeyValue object = group.items.get(j);
                    addSectionRow(isDown ? ((j + 1) + ".   " +
                                    object.key) : ((i + 1) + "." + j + ".   " + object.key),
                            object.unit, object.value, (k++) % 2 == 0);
                }
            }
        }
    }

    /**
     * Builds a borderless two-column table with widths 3:10 and fills four cells row by row. The
     * name and unit go on the first line, and a blank cell and the 9-point value go on the second,
     * so the value sits under the unit. Because the cell is reused, split shades all four cells.
     */
    private void addSectionRow(final String name, final String unit,
                               String value, final boolean split) throws DocumentException {
        Font nameFont = new Font(baseFont, 11, Font.BOLD);
        PdfPTable itable = new PdfPTable(new float[]{3, 10});
        itable.setWidthPercentage(100);

        PdfPCell innerCell = new PdfPCell();
        innerCell.setTop(4);
        innerCell.setPaddingLeft(5);
        innerCell.setPaddingTop(4);
        innerCell.setBorder(0);
        innerCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        innerCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        if (split)
            innerCell.setBackgroundColor(new BaseColor(0xf9, 0xf8, 0xf7));// 隔一行，换背景
        innerCell.setPhrase(new Paragraph(name, nameFont));
        itable.addCell(innerCell);

        Font unitFont = new Font(baseFont, 11, Font.NORMAL);
        innerCell.setPhrase(new Paragraph(unit, unitFont));
        itable.addCell(innerCell);

        innerCell.setPhrase(new Paragraph(" "));
        itable.addCell(innerCell);

        Font valueFont = new Font(baseFont, 9, Font.NORMAL);
        innerCell.setPhrase(new Paragraph(value, valueFont));
        innerCell.setLeading(12, 0);
        innerCell.setTop(0);
        innerCell.setPaddingBottom(4);
        itable.addCell(innerCell);

        document.add(itable);
    }

    /**
     * Null, non-numeric text and values outside the int range all give 0, so 0 cannot be told
     * apart from bad input, and the callers here only test for a result above zero.
     */
    public static int parseIntOrZero(String num) {
        int value = 0;
        try {
            value = Integer.valueOf(num);
        } catch (Exception e) {
        }
        return value;
    }

    /* 判断一个字符串是否为十六进制格式 */
    public static boolean isHexNumber(String num) {
        // Returns true only when the whole string parses as a base-16 int. An empty string and
        // values above 7FFFFFFF, such as 80000000, give false, while a leading plus or minus sign
        // is accepted.
        boolean flag = false;
        try {
            Integer.valueOf(num, 16);
            flag = true;
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

}
