/*
 * Activity that shows the grade option layout, titled for certification or upgrade by the int
 * passed under P_TYPE; iconClickEvent finishes it.
 */
package com.weldeRo.aboutSelf;

import android.os.Bundle;

import com.weldeRo.application.UnifiedStyleActivity;
import com.drateRen.application.R;

/**
 * 申请级别认证或者是等级升级的页面
 * 这里在页面跳转的时候，根据传递的参数选择不同的显示风格
 * 已经考试类型，申请对应的级别
 *
 */
public class GradeCertificationOrUpgradeWindow extends UnifiedStyleActivity {
	public static final String P_TYPE="showType";
	public static final int T_CERTIFICATION=0;
	public static final int T_UPGRADE=1;
	private int currentType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gradeoption_layout);
		// A missing extra defaults to 0, T_CERTIFICATION; a value other than 0 or 1 matches no
		// case below and the title is left as is.
		currentType=getIntent().getIntExtra(P_TYPE, 0);
		customActionbar();
	}
	
	/**
	 * 自定义显示动作条
	 */
	private void customActionbar() {
		switch(currentType){
		case T_CERTIFICATION:
			this.setTitle(getString(R.string.SelfLevelCertificationPaper));
			break;
		case T_UPGRADE:
			this.setTitle(getString(R.string.SelfLevelUpgradePaper));
			break;
		}
	}

	@Override
	public void iconClickEvent() {
		super.iconClickEvent();
		this.finish();
	}
	
}
