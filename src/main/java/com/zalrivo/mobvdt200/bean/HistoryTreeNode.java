/*
 * Groups vehicle history records under one date string, together with a record count and a flag
 * for showing a more icon. Equality and hashing use the date alone.
 */
package com.zalrivo.mobvdt200.bean;

import java.util.List;

public class HistoryTreeNode
{

    private String date;

    /**
     * Set separately from historyInfos; nothing here keeps it equal to the list size.
     */
    private int count;

    private List<VehicleHistoryRecord> historyInfos;

    private boolean isShowMoreIcon;//true show more icon


    public boolean isShowMoreIcon() {
        return isShowMoreIcon;
    }

    public void setShowMoreIcon(boolean isShowMoreIcon) {
        this.isShowMoreIcon = isShowMoreIcon;
    }

    public String getDate()
    {
        return date;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public int getCount()
    {
        return count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public List<VehicleHistoryRecord> getHistoryInfos()
    {
        return historyInfos;
    }

    public void setHistoryInfos(List<VehicleHistoryRecord> historyInfos)
    {
        this.historyInfos = historyInfos;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }
        if(o instanceof HistoryTreeNode)
        {
            String otherDate = ((HistoryTreeNode)o).getDate();
            // Null-safe date comparison: two null dates match, and a null date never matches a
            // non-null one. Count, records and icon flag are ignored, so two nodes with the same
            // date are equal.
            if(otherDate == null ? this.getDate() != null : !otherDate.equals(this.getDate()))
            {
                return false;
            }
        }
        else
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Agrees with equals by hashing only the date, with 0 for null, so hash-based collections
        // keep just one node per date.
        return date == null ? 0 : date.hashCode();
    }
}
