package aero.panasonic.inflight.services.shellapp;

/**
 * Base of the clickable buttons. Each subclass reports WIDGET_CLICKABLE and gets its per-state
 * assets from getClickStates.
 */
public abstract class WidgetClickable extends Widget {


    /**
     * Created on first access; it is never assigned anywhere else.
     */
    private ClickStates states;

    /**
     * Gets the value of the states property.
     *
     * @return
     *     possible object is
     *     {@link ClickStates }
     *
     */
    public ClickStates getClickStates() {
        // Lazy creation means this never returns null. Callers can set assets on the result
        // directly, and the same instance is returned afterwards.
        if(states == null){
            states = new ClickStates();
        }
        return states;
    }


    /**
     * Assets for the disabled, down and up states of a clickable widget.
     */
    public static class ClickStates {

        /**
         * Each asset stays null until its setter is called, so readers must handle a missing
         * disabled, down or up asset.
         */
        private BaseAsset disabledAsset;
        private BaseAsset downAsset;
        private BaseAsset upAsset;

        /**
         * Gets the value of the disabledAsset property.
         *
         * @return
         *     possible object is
         *     {@link BaseAsset }
         *
         */
        public BaseAsset getDisabledAsset() {
            return disabledAsset;
        }

        /**
         * Sets the value of the disabledAsset property.
         *
         * @param value
         *     allowed object is
         *     {@link BaseAsset }
         *
         */
        public void setDisabledAsset(BaseAsset value) {
            this.disabledAsset = value;
        }

        /**
         * Gets the value of the downAsset property.
         *
         * @return
         *     possible object is
         *     {@link BaseAsset }
         *
         */
        public BaseAsset getDownAsset() {
            return downAsset;
        }

        /**
         * Sets the value of the downAsset property.
         *
         * @param value
         *     allowed object is
         *     {@link BaseAsset }
         *
         */
        public void setDownAsset(BaseAsset value) {
            this.downAsset = value;
        }

        /**
         * Gets the value of the upAsset property.
         *
         * @return
         *     possible object is
         *     {@link BaseAsset }
         *
         */
        public BaseAsset getUpAsset() {
            return upAsset;
        }

        /**
         * Sets the value of the upAsset property.
         *
         * @param value
         *     allowed object is
         *     {@link BaseAsset }
         *
         */
        public void setUpAsset(BaseAsset value) {
            this.upAsset = value;
        }

    }

}
