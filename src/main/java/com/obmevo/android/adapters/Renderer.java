package com.obmevo.android.adapters;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Base for objects that build a view for one item. render() always calls getView() first and then
 * setUpView(), so setUpView() may use the view field.
 */
public abstract class Renderer<T>
{
    /**
     * the object to be rendered
     */
    T mItem;

    /**
     * Will allow the use of the layout inflater interface
     */
    LayoutInflater mInflater;

    /**
     * The main view to be render
     */
    View    view;

    public Renderer(T item, LayoutInflater p_oInflater)
    {
        this.mItem = item;
        this.mInflater = p_oInflater;
    }

    private void setContent(T content)
    {
        this.mItem = content;
    }

    private T getContent()
    {
        return this.mItem;
    }

    /**
     *
     * @return
     * 		The creation od the view
     */
    public View render()
    {
        // The view must be stored before setUpView() runs, because subclasses fill it through this
        // field.
        view = getView();

        //setUp the view with the data
        setUpView();

        return view;
    }

    /**
     * The implementation should create its loading view an also set a tag -> viewholder
     * @return
     * 		The created view
     */
    protected abstract View getView();

    protected abstract void setUpView();

}
