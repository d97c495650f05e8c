/*
 * Dispatches the page builder's messages on the handler's thread. Message 101 either offers a
 * software upgrade or shows a result view; 102 and 106 show result views; 103 re-initializes the
 * controller; 104 and 105 set a button's background; 107 puts a loaded bitmap or a placeholder
 * into an image view. Background threads and callbacks fill each message's obj and data before
 * posting it here.
 */
package unnamed;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.settings.hotdict.HotdictImageView;

class HotdictMessageHandler extends Handler {

	final HotdictPageBuilder owner;

	HotdictMessageHandler(HotdictPageBuilder owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 101:
			// When arg1 is 1, refreshing ends and a dialog offers the upgrade; the cancel listener
			// keeps this msg so it can show a result for it later.
			if(msg.arg1==1){
				this.owner.refreshView.finishRefresh();
				final AlertDialog mDialog = SettingManager.getInstance(this.owner.context).createAlertDialog(this.owner.context);
				mDialog.setMessage(this.owner.appContext.getString(R.string.msg_new_sw));
				mDialog.setButton(AlertDialog.BUTTON_POSITIVE,
						this.owner.appContext.getString(R.string.btn_upgrade_sw), new UpgradeClickListener(this));
				mDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
						this.owner.appContext.getString(R.string.btn_upgrade_sw_cancel), new UpgradeCancelListener(this, msg));
				mDialog.show();
			} else {
				if(msg.obj!=null&&(msg.obj instanceof View)){
					final View v = (View)msg.obj;
					this.owner.showResult(msg, v);
				}
			}
			break;
		case 102:{
			// Unlike 101 and 106, the view is built here from the message instead of being read
			// from obj.
			final View view = this.owner.getMessageView(msg);
			this.owner.showResult(msg, view);
			break;
		}
		case 103:
			this.owner.initController();
			break;
		case 104:
			if(msg.obj!=null&&(msg.obj instanceof ImageButton)){
				final ImageButton button = (ImageButton)msg.obj;
				final StateListDrawable backgrop = new StateListDrawable();
				Bitmap bitmapRegular = (Bitmap)msg.getData().getParcelable("1");
				Bitmap bitmapClick = (Bitmap)msg.getData().getParcelable("2");
				BitmapDrawable drawableRegular = new BitmapDrawable(bitmapRegular);
				BitmapDrawable drawableClick = new BitmapDrawable(bitmapClick);
				// States are matched in order, so the pressed and focused entries must come before
				// the plain enabled one, which would otherwise match first and hide the pressed
				// image.
				backgrop.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}
					, drawableClick);
				backgrop.addState(new int[]{android.R.attr.state_enabled,android.R.attr.state_focused}
					,drawableClick);
				backgrop.addState(new int[]{android.R.attr.state_enabled}
					,drawableRegular);
				button.setBackgroundDrawable(backgrop);
				button.setVisibility(View.VISIBLE);
			}
			break;
		case 105:
			if(msg.obj!=null&&(msg.obj instanceof ImageButton)){
				final ImageButton button = (ImageButton)msg.obj;
				button.setBackgroundResource(R.drawable.btn_orange);
				button.setVisibility(View.VISIBLE);
			}
			break;
		case 106:
			if(msg.obj!=null&&(msg.obj instanceof View)){
				final View v = (View)msg.obj;
				this.owner.showResult(msg, v);
			}
			break;
		case 107:
			// obj is cast before the null check; a null bitmap means the load failed, so a
			// placeholder is shown instead.
			final Bitmap bitmap = (Bitmap) msg.getData().getParcelable("3");
			final HotdictImageView view = (HotdictImageView) msg.obj;
			if(view != null){
				if(bitmap!=null){
					if(view.isRoundCornered()){
						view.setImageDrawable(this.owner.createImageDrawable(bitmap,view.getImgSize()));
					}else{
						view.setImageBitmap(bitmap);
					}
				}else{
					int resId = R.drawable.temp_no_img_s;
					// Image size "2" selects the big placeholder and any other value keeps the
					// small one; round-cornered views get a framed drawable.
					if("2".equals(view.getImgSize()))
						resId = R.drawable.temp_no_img_b;
					if(view.isRoundCornered()){
						view.setImageDrawable(this.owner.createFrameDrawable(resId));
					}else{
						view.setImageResource(resId);
					}
				}
			}
			break;
		}
	}
}
