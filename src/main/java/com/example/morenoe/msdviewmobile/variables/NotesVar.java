package com.example.morenoe.msdviewmobile.variables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// This class handles Note Variables.
public class NotesVar {

    /**
     * Refer to whatever lists StoreVariables and StoreValues hold when NotesVar is first loaded.
     */
    public static ArrayList<List<String>> guiNotes = StoreVariables.guiNotes;  //Retrieve data from guiNotes array from StoreVariables file
    public static ArrayList<List<String>> guiNotesValues = StoreValues.notesArray;  //Retrieve data from notes value array from StoreValues file
    public static Map<String, String> notesText = new HashMap<String, String>();  //key value pairs
    public static Map<String, String> notesBytes = new HashMap<String, String>();  //key value pairs
    public static Map<String, String> notesHelp = new HashMap<String, String>();  //key value pairs
    public static Map<String, String> notesTab = new HashMap<String, String>();  //key value pairs
    public static Map<String, String> notesColRow = new HashMap<String, String>();  //key value pairs
    public static Map<String, String> notesDisEna = new HashMap<String, String>();  //key value pairs

    /**
     * Only guiNotes is null-checked, yet setNotesText and setNotesRowCol read guiNotesValues.
     */
    public NotesVar() {

        if (guiNotes != null) {
            setNotesMaxBytes();  // set the max amount of characters of each note
            setNotesTabSelect(); // set the tab selection of each note
            setNotesEnableDisable(); // set whether the text field is enabled or not (disabled)
            setNotesHelp();  // set the note help
            setNotesRowCol(); // set the row/column of each note
            setNotesText(); // set the text of each note
        }
    }

    /**
     * Value rows hold the note id in field 1, row/column in field 2 and text in field 3.
     */
    private void setNotesText() {
        for (int i = 0; i < guiNotesValues.size(); i++) {
            notesText.put(guiNotesValues.get(i).get(1), guiNotesValues.get(i).get(3));
        }
    }

    private void setNotesRowCol() {
        for (int i = 0; i < guiNotesValues.size(); i++) {
            notesColRow.put(guiNotesValues.get(i).get(1), guiNotesValues.get(i).get(2));
        }
    }

    /**
     * Help comes from field 5, so every definition row needs at least six fields.
     */
    private void setNotesHelp() {
        for (int i = 0; i < guiNotes.size(); i++) {
            notesHelp.put(guiNotes.get(i).get(1), guiNotes.get(i).get(5));
        }
    }

    private void setNotesEnableDisable() {
        for (int i = 0; i < guiNotes.size(); i++) {
            notesDisEna.put(guiNotes.get(i).get(1), guiNotes.get(i).get(4));
        }
    }

    private void setNotesTabSelect() {
        for (int i = 0; i < guiNotes.size(); i++) {
            notesTab.put(guiNotes.get(i).get(1), guiNotes.get(i).get(3));
        }
    }

    private void setNotesMaxBytes() {
        for (int i = 0; i < guiNotes.size(); i++) {
            notesBytes.put(guiNotes.get(i).get(1), guiNotes.get(i).get(2));
        }
    }
}
