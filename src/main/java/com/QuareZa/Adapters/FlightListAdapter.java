/*
 * Renders a mixed flight list in which each item is a date, header, segment or group view model.
 * getItemViewType picks the row kind from the item's class, and getView inflates the matching
 * layout and binds the model to it through the gueei Binder. Segment rows get extra work after
 * binding: status background and text, the carrier logo and, for delayed flights, recoloured
 * times, all derived from the segment's Model.
 */
package com.QuareZa.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.QuareZa.R;
import com.QuareZa.Utils.AssetConverter;
import com.QuareZa.ViewModels.FlightListDateViewModel;
import com.QuareZa.ViewModels.FlightListHeaderViewModel;
import com.QuareZa.ViewModels.FlightListSegmentViewModel;

import gueei.binding.Binder;

import java.util.ArrayList;

public class FlightListAdapter extends ArrayAdapter<Object>{

	private Context _context;
	private ArrayList<Object> _list = new ArrayList<Object>();
    private LayoutInflater _inflater;
	
    /**
     * These ids must stay within 0 to VIEW_TYPE_COUNT - 1, because ListView uses getItemViewType
     * as an index into recycled-view pools sized by getViewTypeCount.
     */
    private final int VIEW_TYPE_DATE = 0;
    private final int VIEW_TYPE_GROUP = 1;
    private final int VIEW_TYPE_HEADER = 2;
    private final int VIEW_TYPE_SEGMENT = 3;
    private final int VIEW_TYPE_COUNT = 4;
    
	public FlightListAdapter(Context context, int textViewResourceId, ArrayList<Object> list) {
		super(context, textViewResourceId, list);
		_context = context;
		_list = list;
        _inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public View getView(int position, View convertView, ViewGroup parent){
	    int viewType = getItemViewType(position); 
	    
	    if(viewType == VIEW_TYPE_DATE) {
	    	View v = Binder.inflateView(_context, R.layout.row_flight_date, parent, false);
	    	convertView = Binder.bindView(_context, v, _list.get(position));
	    }
	    else if(viewType == VIEW_TYPE_HEADER) {
	    	View v = Binder.inflateView(_context, R.layout.row_flight_header, parent, false);
	    	convertView = Binder.bindView(_context, v, _list.get(position));
	    }
	    else if(viewType == VIEW_TYPE_GROUP) {
	    	View v = Binder.inflateView(_context, R.layout.row_flight_group, parent, false);
	    	convertView = Binder.bindView(_context, v, _list.get(position));
	    	
	    }
	    else if(viewType == VIEW_TYPE_SEGMENT) {
	    	// The cast holds because getItemViewType returns SEGMENT only for
	    	// FlightListSegmentViewModel items.
	    	FlightListSegmentViewModel segmentViewModel = (FlightListSegmentViewModel)_list.get(position);
	    	
	    	View v = Binder.inflateView(_context, R.layout.row_flight_segment, parent, false);
	    	convertView = Binder.bindView(_context, v, segmentViewModel);

	    	// AssetConverter maps the segment's overallStatus to a drawable id and to a string id;
	    	// the text is then resolved through the row's own resources.
	    	View containerStatus = convertView.findViewById(R.id.ll_status);	    	
	    	containerStatus.setBackgroundResource(AssetConverter.getStatusBackground(segmentViewModel.Model.overallStatus));
	    	
	    	TextView txtStatus = (TextView) convertView.findViewById(R.id.txt_status);
	    	txtStatus.setText(txtStatus.getResources().getString(AssetConverter.getStatusText(segmentViewModel.Model.overallStatus)));	    	
	    	

	    	ImageView img = (ImageView)convertView.findViewById(R.id.carrier_logo);
	    	img.setImageResource(AssetConverter.getCarrierLogo(segmentViewModel.Model.logo));
	    	
	    	// Every row is inflated from scratch, so only the delayed case changes colours; an
	    	// on-time segment keeps the layout defaults without resetting them.
	    	if(segmentViewModel.Model.isDelayed()) {
	    		TextView txtArriveTime = (TextView)convertView.findViewById(R.id.txt_arriveTime);
	    		txtArriveTime.setTextColor(0xffd96e02);
	    		
	    		TextView txtDepartTime = (TextView)convertView.findViewById(R.id.txt_departTime);
	    		txtDepartTime.setTextColor(0xffd96e02);
	    	}
	    }
	    
	    
    	return convertView;
	}
	
	public int getViewTypeCount(){
	    return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {		
		// Checks run in the order date, header, segment, and anything else, including a null
		// entry, falls through to GROUP. For example, [date model, segment model, other object]
		// gives types 0, 3 and 1.
		return 	(_list.get(position) instanceof FlightListDateViewModel ? VIEW_TYPE_DATE : (
				_list.get(position) instanceof FlightListHeaderViewModel ? VIEW_TYPE_HEADER : ( 
				_list.get(position) instanceof FlightListSegmentViewModel ? VIEW_TYPE_SEGMENT : VIEW_TYPE_GROUP)));
	}

	@Override
	public int getCount() {
		// Reads the adapter's own reference, so a null list reports zero rows instead of throwing.
		return (_list == null ? 0 : _list.size());		
	}

}
