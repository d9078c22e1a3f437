/*
 * Backs a list view of text rows, one per string in items; row 0 is shown as a header and the row
 * at selectedIndex is highlighted. The two constructors set fromPhaseMoon differently. With the
 * enabled array, rows that are not enabled are drawn dimmed. Built from PhaseMoonView, every
 * unselected row uses the normal color and non-header text is slightly larger on phones. Each
 * row's click listener forwards its position to the DateSelectListener given to setListener.
 */
package jp.co.norvirel.StarBookGL;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class ObjectListAdapter extends BaseAdapter {
	public String[] items;
	public boolean[] enabled;
	public Context context;
	/**
	 * Static, so every construction replaces the inflater that all instances use.
	 */
	public static LayoutInflater inflater;
	/**
	 * Defaults to 0, which highlights the header row until it is changed.
	 */
	public int selectedIndex;
	public DateSelectListener listener;
	public Resources resources;
	public boolean nightVision = false;
	public boolean tablet = false;
	public boolean fromPhaseMoon = false;
	
	/**
	 * available needs at least as many entries as objects, since getView indexes it by position.
	 */
	public ObjectListAdapter(StarBookGL context, String[] objects, boolean[] available,Resources res) {
		this.items = objects;
		this.enabled = available;
		this.context = context;
		this.resources = res;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		fromPhaseMoon = false;
	}

	public ObjectListAdapter(PhaseMoonView context, String[] objects,Resources res) {
		this.items = objects;
		// All false, but the fromPhaseMoon branch in getView chooses the color before this array
		// would be read.
		this.enabled = new boolean[objects.length];
		this.context = context;
		this.resources = res;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		fromPhaseMoon = true;
	}
	
	public interface DateSelectListener{
		void onItemSelected(int position);
	}
	
	public void setListener(DateSelectListener listener){
		this.listener = listener;
	}
	
	public int getCount() {
		return items.length;
	}

	/**
	 * Returns the position itself; the adapter holds no separate item objects.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public class ItemHolder {
		public TextView label;
	}

	/**
	 * Inflates a new row on each call, so nothing from a previous row carries over.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemHolder holder = new ItemHolder();
		
		convertView = inflater.inflate(R.layout.object_list, null);
		holder.label = (TextView)convertView.findViewById(R.id.textView);
		// ここでTextViewの各種パラメータを設定
		float tsize = (tablet ? 20 : 14);
		// Phone sizes are 14 for the moon-phase list and 12 otherwise; tablets use 20 in both.
		if(fromPhaseMoon){
			tsize = (tablet ? 20 : 14);
		}else{
			tsize = (tablet ? 20 : 12);
		}
		
		// Header row: 16, or 24 on tablets.
		if (position == 0) {
			// 日付表示の場合は大きめ文字・背景色違い
			convertView.setBackgroundColor(nightVision ? Color.rgb(40,0,0) : Color.rgb(0,40,90));
			tsize = (tablet ? 24 : 16);
		}
		holder.label.setTextSize(tsize);
		
		holder.label.setText(items[position]);
		// Color precedence: selection first, then the moon-phase list, then availability. Night
		// vision swaps white and gray for dark reds.
		if (position == selectedIndex) {
			// 現在選択されている項目は色違いで表示
			holder.label.setTextColor(Color.YELLOW);
		}else if(fromPhaseMoon){
			holder.label.setTextColor(nightVision ? Color.rgb(80,0,0) : Color.WHITE);
		}else if(!enabled[position]){
			// 選択できない項目は暗い色で表示
			holder.label.setTextColor(nightVision ? Color.rgb(40,0,0) : Color.GRAY);
		}else{
			holder.label.setTextColor(nightVision ? Color.rgb(80,0,0) : Color.WHITE);
		}
		// タップした時の処理追加
		convertView.setOnClickListener(new View.OnClickListener(){
			// setListener must have been called before a row is tapped, since listener is used
			// directly here.
			public void onClick(View v){
				// 外部クラスに処理を委譲する
				listener.onItemSelected(position);
			}
		});
		return convertView;
	}
}
