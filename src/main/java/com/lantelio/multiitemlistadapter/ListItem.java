package com.lantelio.multiitemlistadapter;

/**
 * An item of a MultiItemListAdapter; its type, asked of the adapter's type factory, picks the
 * layout and view holder that show it.
 */
public abstract class ListItem {

    private Object onClickListener;

    public abstract String id();

    public abstract String concreteClass();

    /**
     * The adapter passes its BaseTypeFactory; the int returned must be a type that factory maps to
     * a layout.
     */
    public abstract int type(Object typeFactory);

    @SuppressWarnings("unchecked")
    public <T extends ListItem> T setOnClickListener(Object onClickListener) {
        this.onClickListener = onClickListener;
        return (T) this;
    }

    public Object getOnClickListener() {
        return onClickListener;
    }
}
