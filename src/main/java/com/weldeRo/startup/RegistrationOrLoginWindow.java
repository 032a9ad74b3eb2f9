/*
 * Hosts the login, registration and password-retrieval fragments that the layout declares, keeps
 * them in mFragments at indices 0, 1 and 2, and shows exactly one at a time. switchFragment hides
 * all three and shows the chosen one. It also updates the title and back icon and records the
 * index in mCurrentShowIndex. iconClickEvent and onKeyDown read that index to decide whether Back
 * returns to the login screen or asks to quit. actionOnRegisterSuccess returns to login and then
 * notifies the login fragment.
 */
package com.weldeRo.startup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.weldeRo.Libtoolbox.MenuDialog;
import com.weldeRo.application.InitFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.drateRen.application.R;
import com.igexin.sdk.PushManager;

/**
 * 登录和注册功能
 *
 */

public class RegistrationOrLoginWindow extends UnifiedStyleActivity{
    /**
     * Reassigned on every switch, because a committed transaction cannot be committed a second
     * time.
     */
    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;
    private Fragment mFragmentOne;
    /**
     * Indexed by screen: 0 from R.id.fragment_login, 1 from R.id.fragment_registration and 2 from
     * R.id.fragment_retrievePwd. Filled once in onCreate and read by every switch.
     */
    private Fragment[] mFragments;
    /**
     * Index of the visible fragment. It starts at 0 because onCreate shows the login fragment.
     */
    private int mCurrentShowIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_or_login_layout);
        mFragments = new Fragment[3];
        fragmentManager = getSupportFragmentManager();
        loadingPb.setVisibility(View.INVISIBLE);
        mFragments[0] = fragmentManager.findFragmentById(R.id.fragment_login);
        mFragments[1] =fragmentManager.findFragmentById(R.id.fragment_registration);
        mFragments[2] = fragmentManager.findFragmentById(R.id.fragment_retrievePwd);
        // All three are hidden first so that only the login fragment is visible after the show
        // below, matching the starting mCurrentShowIndex of 0.
        fragmentTransaction = fragmentManager.beginTransaction().hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2]);;
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.setCustomAnimations(R.anim.in_from_left, R.anim.out_from_right);
        fragmentTransaction.show(mFragments[0]).commit();
        showBackIcon(false);
        setTitle(getString(R.string.fragment_login_paper));
    }

    /**
     * Pops the top back-stack entry, fetching the manager first if the field is still null.
     */
    private void removeFragment() {
       if(fragmentManager==null) fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack();
    }

    private void addFragment(){
        if(fragmentManager==null){
            fragmentManager = getSupportFragmentManager();
        }
        if(mFragments[0].isHidden()){
            fragmentTransaction.setCustomAnimations(R.anim.in_from_left, R.anim.out_from_right);
            mFragmentOne = new LoginFragment();
            fragmentTransaction.add(R.id.fragment_login, mFragmentOne);
        }
        if(mFragments[1].isHidden()){
            fragmentTransaction.setCustomAnimations(R.anim.in_from_left, R.anim.out_from_right);
            mFragmentOne = new RegistrationFragment();
            fragmentTransaction.add(R.id.fragment_registration, mFragmentOne);
        }
        if(mFragments[2].isHidden()){
            fragmentTransaction.setCustomAnimations(R.anim.in_from_left,R.anim.out_from_right);
            mFragmentOne = new RegistrationFragment();
            fragmentTransaction.add(R.id.fragment_retrievePwd, mFragmentOne);
        }
        fragmentTransaction = fragmentManager.beginTransaction().hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2]);;
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
    /**
     * mark must be 0, 1 or 2, since any other value throws ArrayIndexOutOfBoundsException. The
     * chosen fragment must implement InitFragment, or the cast below throws. For mark 2 the title
     * is first set to the registration text and then replaced by the reset-password text.
     */
    public void switchFragment(int mark){
        if(mark==0){
            showBackIcon(false);
            setTitle(getString(R.string.fragment_login_paper));
            getActionBar().hide();
        }else{
            getActionBar().hide();
            showBackIcon(true);
            setTitle(getString(R.string.register_newUser));
            if(mark==2){
                setTitle(getString(R.string.resetPwd));
            }
        }
        mCurrentShowIndex = mark;
        // Each switch begins a new transaction and hides all three fragments before showing one,
        // so a single screen stays visible.
        fragmentTransaction = fragmentManager.beginTransaction().setCustomAnimations(R.anim.in_from_left, R.anim.out_from_right).hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2]);
        ((InitFragment)mFragments[mark]).init();
        fragmentTransaction.show(mFragments[mark]).commit();
    }

    public void actionOnRegisterSuccess(){
        switchFragment(0);
        // The instanceof check skips the notification if slot 0 holds some other fragment type.
        if(mFragments[0] instanceof LoginFragment){
            ((LoginFragment)mFragments[0]).onRegisterSucess();
        }
    }

    @Override
    public void iconClickEvent() {
        super.iconClickEvent();
        // Only the registration and retrieval screens react by returning to login. On the login
        // screen the click does nothing beyond the superclass.
        switch (mCurrentShowIndex){
            case 1:
            case 2:
                switchFragment(0);
                setTitle(getString(R.string.fragment_login_paper));
                break;
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the login screen Back asks before quitting; on the other screens it acts like the
        // back icon. Every key returns false, and the superclass handler is never called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mCurrentShowIndex==0) {
                final MenuDialog dialog = new MenuDialog(this);
                dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.button2) {
                            // finish only closes this activity. The push service is stopped next,
                            // and System.exit(0) then ends the whole process.
                            finish();
                            // A failure while stopping the push service is swallowed so that the
                            // exit still happens.
                            try {
                                PushManager.getInstance().stopService(getApplicationContext());
                            }catch (Exception e){

                            }
                            System.exit(0);
                        } else if (v.getId() == R.id.button1) {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.initUI("警告", "确定退出暴羽？", "确定", "取消");
                dialog.showDialog(false);
            }else iconClickEvent();
        }
        return false;

    }

}
