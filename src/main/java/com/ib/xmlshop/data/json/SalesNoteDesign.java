/*
 * Holds a title and the background and text colour strings for a sales note.
 */
package com.ib.xmlshop.data.json;

public class SalesNoteDesign {
        public String title;
        public String background;
        public String textColor;
}
