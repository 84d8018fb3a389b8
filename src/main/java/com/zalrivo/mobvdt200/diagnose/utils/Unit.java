/*
 * Maps the stored numbers 0, 1 and 2 to the Metric, English and American unit systems and back
 * again, with Metric as the fallback.
 */
package com.zalrivo.mobvdt200.diagnose.utils;

public enum  Unit {
    Metric(0), English(1), American(2);


    private int num;


    Unit(int i) {
        num = i;
    }

    /**
     * 获取index
     *
     * @return int num
     */
    public int getNumber() {
        return this.num;
    }


    /**
     * Inverse of getNumber, except that any number outside 0 to 2 also gives Metric, e.g.
     * getUnit(5) or getUnit(-1).
     */
    public static Unit getUnit(int number) {
        switch (number) {
            case 0:
                return Unit.Metric;
            case 1:
                return Unit.English;
            case 2:
                return Unit.American;
            default:
                return Unit.Metric;
        }
    }


    @Override
    public String toString() {
        switch (this) {
            case Metric:
                return "Metric";
            case English:
                return "English";
            case American:
                return "American";
            default:
                return "Unkown Unit";
        }
    }

    /**
     * Toggles between Metric and English only; American also shifts to Metric.
     */
    public Unit shiftUnit() {
        switch (this) {
            case Metric:
                return English;
            case English:
                return Metric;
            default:
                return Metric;
        }
    }
}
