/*
 * Fragment that shows a fixed link text, the local IP held by the application-wide GlobalParam,
 * and a button that opens a logout confirmation dialog. onCreateView builds the view anew each
 * time and reads the IP at that moment, so later IP changes show only when the view is rebuilt.
 */
package com.pelmeria.zenneria.Acitivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;

public class AboutUsFragment extends Fragment {
	private static String TAG = "AboutUsFragment";
	private GlobalParam theGlobalParam;
	TextView urlTv,localip;
	private ImageButton logoutbtn;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// With a null parent, the root layout's layout_ attributes are not applied against the
		// container.
		View view = inflater.inflate(R.layout.fragment_aboutus, null, false);		
		urlTv = (TextView) view.findViewById(R.id.urlTv);
		localip = (TextView) view.findViewById(R.id.localip);
		logoutbtn= (ImageButton) view.findViewById(R.id.logoutbtn);
		urlTv.setText("www.ordering-app.example");
		// LinkMovementMethod lets link spans in the text respond to taps.
		urlTv.setMovementMethod(LinkMovementMethod.getInstance());
		// The application context must be a GlobalParam, or this cast throws ClassCastException.
		theGlobalParam = (GlobalParam) getActivity().getApplicationContext();
		localip.setText("The ip : "+theGlobalParam.getLocalIP());
		logoutbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.i(TAG, "onClick:logoutbtn");
				// A new dialog is built on each tap, using the host activity and the MyDialog
				// style.
				final LogoutConfrimDialog logoutConfrimDialog = new LogoutConfrimDialog(getActivity(), R.style.MyDialog); 
				logoutConfrimDialog.show();
			}
		});
		return view;
	}


}
