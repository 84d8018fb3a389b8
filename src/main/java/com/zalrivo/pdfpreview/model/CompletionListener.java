package com.zalrivo.pdfpreview.model;

/**
 * Vehicle details printed in a report's vehicle-information table (despite its name a plain
 * data object).
 */
public class CompletionListener {

    private final long diagnoseTime;
    private final String year;
    private final String make;
    private final String model;
    private final String odometer;
    private final String vin;
    private final String path;

    /**
     * @param diagnoseTime time of the diagnosis in milliseconds
     * @param year         model year
     * @param make         make (car name)
     * @param model        model
     * @param odometer     odometer reading
     * @param vin          VIN
     * @param path         diagnosis menu path
     */
    public CompletionListener(long diagnoseTime, String year, String make, String model,
                              String odometer, String vin, String path) {
        this.diagnoseTime = diagnoseTime;
        this.year = year;
        this.make = make;
        this.model = model;
        this.odometer = odometer;
        this.vin = vin;
        this.path = path;
    }

    public long getDiagnoseTime() {
        return diagnoseTime;
    }

    public String getYear() {
        return year;
    }

    public String getMake() {
        return make;
    }

    public String getModel() {
        return model;
    }

    public String getOdometer() {
        return odometer;
    }

    public String getVin() {
        return vin;
    }

    public String getPath() {
        return path;
    }
}
