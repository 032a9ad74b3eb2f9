/*
 * WinRateFragment variant that requests ranking type "1", shows each item's getNum value as its
 * figure, labels the column "局数", returns a null theme and has an empty start hook.
 */
package com.weldeRo.record.fragment;

public class PKSessionFragment extends WinRateFragment{

    @Override
    public String getTheme() {
        return null;
    }

    @Override
    public void onModuleStart() {

    }

    @Override
    protected String getRequirType() {
        return "1";
    }

    @Override
    protected String getRateOrCount(Ranking currentItem) {
        return currentItem.getNum();
    }

    @Override
    protected String getMatchDes() {
        return "局数";
    }
}
