package com.example.morenoe.msdviewmobile.data;

public class SpinnerObject {
    //list of variables
    private int spinnerId;
    private String spinnerValue;


    //constructor
    public SpinnerObject(int id, String value) {
        spinnerId = id;
        spinnerValue = value; //value
      }

    //getters for instance variables
    public int getId() { return spinnerId;  }
    public String getValue() { return spinnerValue; }
    /**
     * Returns the value, so anything that renders items through toString shows the value, not the
     * id.
     */
    public String toString() { return spinnerValue;}

}
