/*
 * Shows one tutorial page inflated from the layout resource id passed to newInstance, and tells
 * the host activity when that page's end button is pressed. The host activity receives that event
 * through TutorialFragmentInterface, from onAttach until onDetach.
 */
package com.obmevo.android.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obmevo.android.R;

public class TutorialFragment extends Fragment 
{

	private Button	btnEnd;
	
	private int mPosition, mLayout;

	private String mText;
	
	/**
	 * The values go into the arguments Bundle rather than fields, so they come back when the
	 * system recreates the fragment.
	 */
	public static TutorialFragment newInstance(int position, int layout) 
	{
		
		TutorialFragment tutorial = new TutorialFragment();
		
		Bundle bundle = new Bundle();
		
		bundle.putInt("POSITION", position);
		bundle.putInt("LAYOUT", layout);
		
		tutorial.setArguments(bundle);
		
		return tutorial;
	}

    public void onCreate(Bundle savedInstanceState) 
    {
    	Bundle bundle = getArguments();
    	mPosition = bundle.getInt("POSITION");
    	mLayout = bundle.getInt("LAYOUT");
    	
        super.onCreate(savedInstanceState);
    }
	    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{	
		View view = inflater.inflate(mLayout, container, false);

		btnEnd =  (Button)view.findViewById(R.id.btnEnd);
		
		// setButtonText also stores its text under this key, so a view inflated again after that
		// call still shows the custom label.
		mText = getArguments().getString("TEXT_BUTTON");
		
		if (mText != null)
			btnEnd.setText(mText);
			
		return view;		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		if (btnEnd != null)
		{
			// The listener is set only after onCreateView has run. A layout without R.id.btnEnd
			// gets no listener.
			btnEnd.setOnClickListener(new View.OnClickListener() 
			{				
				@Override
				public void onClick(View v) 
				{
					if (callback != null)
						callback.onEndTutorial();
				}
			});
		}
		
		super.onActivityCreated(savedInstanceState);
	}
	
	public void setButtonText(String text)
	{
		this.getArguments().putString("TEXT_BUTTON", text);
		
		if (btnEnd != null)
			btnEnd.setText(text);
	}
	
	private TutorialFragmentInterface callback;
	
	public interface TutorialFragmentInterface 
	{
		public void onEndTutorial();
	}
	
    @Override
    public void onAttach(Activity activity) 
    {
        // The cast throws ClassCastException unless the host activity implements
        // TutorialFragmentInterface.
        callback = (TutorialFragmentInterface) activity;
        super.onAttach(activity);
    }
    
    @Override
    public void onDetach() 
    {
        callback = null;
        super.onDetach();
    }
}
