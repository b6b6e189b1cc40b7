package com.example.morenoe.msdviewmobile.variables;

public class EnableVar extends Variable {
    /*

      This class is derived from Variable. It handles enable variables.

     */
    private String strEquation = "";
    private boolean DisplayEnable; // Used to indicate status of the enable variable.
    /**
     * Both previous-state flags start false, so the first comparison sees a change whenever the
     * new state is true.
     */
    private boolean OldEnable = false; // Last state of enable.
    private boolean OldValid = false; // Last state of Valid.
}
