/*
 * Composite field that pairs an EditText with a drop arrow. The arrow toggles a popup list, and
 * picking an item copies its toString into the text field and closes the popup. The popup is
 * created only in setAdapter, so setAdapter must be called before the arrow or the list is used.
 * In drop mode 0, the list width follows this view's measured width on each layout change.
 */
package com.galvevex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galvevex.tbd.R;

public class DropEditText extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private EditText editText;
	private ImageView dropImage;
	private WrapListView listView;
	private PopupWindow popupWindow;
	
	/**
	 * Read from styled attribute index 1. The default 0 sizes the list to this view's width; any
	 * other value leaves the width to the list.
	 */
	private int dropMode;
	
	private String hint;

	public DropEditText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public DropEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		dropMode = 0;
		LayoutInflater.from(context).inflate(R.layout.layout_dropedit, this);
		// The popup list is inflated without a parent, so it stays detached until setAdapter wraps
		// it in a PopupWindow.
		listView = (WrapListView) LayoutInflater.from(context).inflate(R.layout.dropedit_pop_view, null);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DropEditText, defStyleAttr, 0);
        // Attributes are read by raw index: 1 is the drop mode and 2 is the hint. The hint is
        // applied in onFinishInflate, where the EditText is first looked up.
        dropMode = ta.getInt(1, 0);
        hint = ta.getString(2);
        ta.recycle();
	}
	
	public String getText() {
		return editText.getText().toString();
	}


	/**
	 * 设置点击事件
	 * setOnClickListener
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dropview_image) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				// The popup is anchored to this whole view rather than the arrow, and appears 5 px
				// below it.
				popupWindow.showAsDropDown(this, 0, 5);
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		editText = (EditText) findViewById(R.id.dropview_edit);
		dropImage = (ImageView) findViewById(R.id.dropview_image);

		editText.setSelectAllOnFocus(true);
		dropImage.setImageResource(R.drawable.drop);
		if(TextUtils.isEmpty(hint) == false) {
			editText.setHint(hint);
		}
		dropImage.setOnClickListener(this);
		
		listView.setOnItemClickListener(this);
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While disabled, the touch is consumed when the view is clickable but is never
				// passed to the list.
				if (!isEnabled()){  
                    return isClickable() || isLongClickable();  
                }  
                // A point outside every row is retried at x = 0 with the same y. On finger-up that
                // row is selected, so a touch at the right of row 2, past the row's width, still
                // picks row 2.
                int pos = listView.pointToPosition((int)event.getX(), (int)event.getY());  
                if (pos == ListView.INVALID_POSITION) {  
                    int topPos = listView.pointToPosition(0, (int)event.getY());  
                    if(topPos != ListView.INVALID_POSITION && event.getAction() == MotionEvent.ACTION_UP){  
                        onItemClick(null, v, topPos, 0);  
                    }  
                    listView.onTouchEvent(event);  
                    return false;  
                }  
                return listView.onTouchEvent(event);
			}
		});
	}

	/**
	 * setOnItemClickListener
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// view is null when called from the touch listener; only position is used here.
		editText.setText(listView.getAdapter().getItem(position).toString());
		popupWindow.dismiss();
	}

	/**
	 * 设置列表的宽度
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			switch (dropMode) {
			case 0:
				listView.setListWidth(getMeasuredWidth());
				break;
			default:
				break;
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	public void setAdapter(BaseAdapter adapter) {
		listView.setAdapter(adapter);
		// Each call replaces the popup with a new one. It wraps its content, so the width set by
		// setListWidth decides the popup's width, and it gets a transparent ColorDrawable(0)
		// background.
		popupWindow = new PopupWindow(listView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setFocusable(true);
	}
	
	public void setText(String text) {
		editText.setText(text);
	}
}
