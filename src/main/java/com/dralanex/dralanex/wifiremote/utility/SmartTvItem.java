/*
 * Holds one TV entry as six strings, with the flags kept as the text "true" or "false" to match
 * the TEXT columns of both database tables.
 */
package com.dralanex.dralanex.wifiremote.utility;

public class SmartTvItem {
        public String ID, modalName, isWifi, isIR, isWifiFavourite, isIrFavourite;
        /**
         * Used by the cursor readers, which then fill the public fields directly.
         */
        public SmartTvItem() {
        }
        /**
         * Argument order follows the table's column order: id, model name, Wi-Fi, IR, then the two
         * favourite flags.
         */
        public SmartTvItem(String ID, String modalName, String isWifi, String isIR, String isWifiFavourite, String isIrFavourite) {
                this.ID = ID;
                this.modalName = modalName;
                this.isWifi = isWifi;
                this.isIR = isIR;
                this.isWifiFavourite = isWifiFavourite;
                this.isIrFavourite = isIrFavourite;
        }

        public String getID() {
                return this.ID;
        }

        public String getModalName() {
                return this.modalName;
        }

        /**
         * Returns the stored text, not a boolean, so testing the flag needs a string comparison
         * with "true".
         */
        public String isWifi() {
                return this.isWifi;
        }

        public String isIR() {
                return this.isIR;
        }

        public String isWifiFavourite() {
                return this.isWifiFavourite;
        }

        public String isIrFavourite() {
                return this.isIrFavourite;
        }
}
