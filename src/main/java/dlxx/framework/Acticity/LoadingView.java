/*
 * Shows a loading, failed or empty state in one vertical view inflated from loading_layout.
 * onLoading shows the spinning image, onLoadFailed and noData show the message with or without the
 * refresh button, and onLoadSucess hides the whole view. mIsLoading records whether the spinner
 * state is active, and onTouchEvent returns it, so the view swallows touches only while loading
 * and lets other touches fall through.
 */
package dlxx.framework.Acticity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dlxx.framework.R;

public class LoadingView extends LinearLayout {

	private Context mContext;
	private ImageView mProcess;
	private TextView mFailed;
	private Button mRefreshBtn;
	private LinearLayout mView;
	private boolean mIsLoading;
    public LoadingView(Context context) {
        super(context);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // With attachToRoot set to true, inflate returns this view itself, so mView and
        // setBackground act on the LoadingView rather than on a child.
        mView = ( LinearLayout ) LayoutInflater.from(context).inflate(R.layout.loading_layout, this, true);
        mProcess = (ImageView) mView.findViewById(R.id.process);
        mFailed = (TextView) mView.findViewById(R.id.failed);
        mRefreshBtn = (Button) mView.findViewById(R.id.refresh);
        setOrientation(LinearLayout.VERTICAL);
    }
    
    public void setLoadingImage(int resId) {
    	mProcess.setImageResource(resId);	
    }
    
    public void setFailedImage(int resId) {
    	mFailed.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
    }
    
    public void setRefreshClick(OnClickListener failedClick) {
    	mRefreshBtn.setOnClickListener(failedClick);
    }
    
    public void setText(int resId) {
    	mFailed.setText(resId);
    }
    
    public void setText(String text ) {
    	mFailed.setText(text);
    }
    
    public void onLoading() {
    	mFailed.setVisibility(View.GONE);
    	// The rotation is restarted on every call and stopped again by clearAnimation in the
    	// success and failure paths.
    	mProcess.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.anim_rotate));
    	mProcess.setVisibility(View.VISIBLE);
    	mRefreshBtn.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
        mIsLoading = true;
    }
    
    public void onLoadSucess() {
    	mProcess.clearAnimation();
    	setVisibility(View.GONE);
    	mIsLoading = false;
    }
    
    public void onLoadFailed() {
    	setVisibility(View.VISIBLE);
    	mProcess.clearAnimation();
    	mProcess.setVisibility(View.GONE);
    	mFailed.setVisibility(View.VISIBLE);
    	mRefreshBtn.setVisibility(View.VISIBLE); 
    	mIsLoading = false;
    }
    
    public void onLoadFailed(String msg) {
        onLoadFailed();
        // The text is set after the base call, so it replaces whatever message was showing.
        mFailed.setText(msg);
        mIsLoading = false;
    }
    
    public boolean isLoading() {
        return mIsLoading;
    }
    
    public void noData(String msg) {
    	onLoadFailed(); //显示错误页
    	mFailed.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ns_no_content, 0, 0);
    	mFailed.setText(msg);
    	// Unlike noData(int, int), this variant hides the refresh button that onLoadFailed made
    	// visible.
    	mRefreshBtn.setVisibility(View.GONE);
    	mIsLoading = false;
    }
    
    public void noData(int resid, int hintIconResId) {
    	onLoadFailed(); //显示错误页
    	mFailed.setCompoundDrawablesWithIntrinsicBounds(0, hintIconResId, 0, 0);
    	mFailed.setText(resid);
    	mIsLoading = false;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true while loading consumes every touch, which blocks the content underneath
        // until loading ends.
        return isLoading();
    }

	public void setBackground(int id) {
		mView.setBackgroundResource(id);	
	}
}
