package com.galratra.driverapp.beta;

/**
 * What the job button asks for before the job can go on: 0 nothing, 1 the price, 2 proof of
 * delivery, 3 driver notes.
 */
public class JobButtonPressResult {
    private final Integer oAction;

    private JobButtonPressResult(int _action) {
        oAction = _action;
    }

    public static JobButtonPressResult NoActionRequired() {
        return new JobButtonPressResult(0);
    }

    public static JobButtonPressResult RequestPrice() {
        return new JobButtonPressResult(1);
    }

    public static JobButtonPressResult RequestPOD() {
        return new JobButtonPressResult(2);
    }

    public static JobButtonPressResult RequestDriverNotes() {
        return new JobButtonPressResult(3);
    }

    public Integer getAction() {
        return oAction;
    }
}
