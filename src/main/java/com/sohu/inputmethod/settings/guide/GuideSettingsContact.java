/*
 * Contacts step of the guide. It binds its views, then wires back, next, the contact button and a
 * long press on the first image to separate listener classes, each built with this activity.
 * Static accessors let those listeners read and set the long-press flag and reach the second
 * image.
 */
package com.sohu.inputmethod.settings.guide;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.inputmethod.mi.R;

import unnamed.ContactLongClickListener;
import unnamed.ContactsDictionaryListener;
import unnamed.FinishActivityListener;
import unnamed.OpenBasicSettingsListener;

/**
 * 资料库页面--引导页面
 */
public class GuideSettingsContact extends Activity {
    private ImageView firstImage;
    private ImageView secondImage;
    private TextView contactButton;
    private TextView backView;
    private TextView nextView;
    /**
     * Starts false and is changed only through setLongPressed.
     */
    private Boolean longPressed = false;

    /**
     * Each listener gets this activity at field initialization and is attached to its view in
     * bindListeners.
     */
    private View.OnLongClickListener longClickListener = new ContactLongClickListener(GuideSettingsContact.this);
    private View.OnClickListener contactClickListener = new ContactsDictionaryListener(
            this);
    private View.OnClickListener backClickListener = new OpenBasicSettingsListener(this);
    private View.OnClickListener nextClickListener = new FinishActivityListener(this);

    //绑定视图
    public void bindViews() {
        backView = (TextView) findViewById(R.id.guide_settings_contact_back);
        nextView = (TextView) findViewById(R.id.guide_settings_contact_next);
        contactButton = (TextView) findViewById(R.id.guide_settings_contact_bt);
        firstImage = (ImageView) findViewById(R.id.guide_settings_contact_p1);
        secondImage = (ImageView) findViewById(R.id.guide_settings_contact_p2);
    }
    //绑定监听事件
    public void bindListeners() {
        backView.setOnClickListener(backClickListener);//返回
        nextView.setOnClickListener(nextClickListener);//显示下一个
        // Only the first image takes a long press; the second image is reached through
        // getSecondImage.
        firstImage.setOnLongClickListener(longClickListener);//具有长按事件一个ImageView
        contactButton.setOnClickListener(contactClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before setContentView, as Android requires. Here both
        // run before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide_settings_contact);//设置布局
        super.onCreate(savedInstanceState);
        //绑定视图
        bindViews();
        //绑定事件
        bindListeners();
    }

    public static Boolean getLongPressed(GuideSettingsContact arg0) {
        return arg0.longPressed;
    }

    /**
     * Returns the value it stored.
     */
    public static Boolean setLongPressed(GuideSettingsContact arg0,
            Boolean longPressed) {
        arg0.longPressed = longPressed;
        return longPressed;
    }

    public static ImageView getSecondImage(GuideSettingsContact arg0) {
        return arg0.secondImage;
    }
}
