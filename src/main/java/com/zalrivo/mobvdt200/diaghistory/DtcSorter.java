/*
 * Orders DtcInfo records by a single field whose name is fixed when the comparator is built.
 */
package com.zalrivo.mobvdt200.diaghistory;

import com.zalrivo.mobvdt200.bean.DtcInfo;

import java.util.Comparator;

public class DtcSorter {


	/**
	 * This is an inner (non-static) class, so it is created through a DtcSorter instance, e.g.
	 * sorter.new DtcComparator("code"). Each comparison goes to that instance's compareByField.
	 */
	public class DtcComparator implements Comparator<Object> { 
		
		private String sortField;
		
		public DtcComparator(String sortField) {
			this.sortField = sortField;
		}
		
		@Override
		public int compare(Object lhs, Object rhs) {
			int result = 0;
			// 判断被比较的对象是否是DtcInfo类
			if (lhs instanceof DtcInfo) {
				DtcInfo first = (DtcInfo)lhs;
				DtcInfo second = (DtcInfo)rhs;
				result = compareByField(sortField, first, second);
			} else if (lhs instanceof DtcInfo) {

			}
			return result;
		}
	}
	
	/**
	 * The keys "sys", "code", "des" and "status" compare with the matching getter's compareTo. Any
	 * other key returns 0, so a stable sort keeps the original order. A null key throws on equals.
	 */
	private int compareByField(String sortField,DtcInfo t0,DtcInfo t1) {
		if (sortField.equals("sys")) {
			return t0.getDtcSys().compareTo(t1.getDtcSys());
		}
		else if (sortField.equals("code")) {
			return t0.getDtcCode().compareTo(t1.getDtcCode());
		}
		else if (sortField.equals("des")) {
			return t0.getDtcDescription().compareTo(t1.getDtcDescription());
		}
		else if (sortField.equals("status")) {
			return t0.getDtcStatus().compareTo(t1.getDtcStatus());
		}
		return 0;
		
	}


}
