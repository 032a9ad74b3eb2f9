/*
 * Abstract base for fragments that show one challenge's detail. onCreate unpacks a detail body, an
 * order offset and a challenge id from the arguments. initialize, which subclasses call after
 * that, builds the competitor header from the subclass's main view and fills it with the host
 * window's user dictionary. An address pick that returns with request code 80 goes into that same
 * header component, so initialize must have run before such a result arrives.
 */
package com.weldeRo.team.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.widget.Button;

import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.ModuleTeamFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.component.ChallengeCompFaceHeaderComponent;
import com.weldeRo.playerkiller.AddressSelectWindow;
import com.weldeRo.team.Libmodel.ChallengeResultBody;
import com.weldeRo.team.TeamChallengeInfoDetailWindow;

public abstract class  ModuleTeamChallengeInfoFragment extends ModuleTeamFragment{
    public static  final String ARGUMENT2 = "argument2";
    public static  final String ARGUMENT3 = "argument3";
    public static  final String ARGUMENT4 = "argument4";
    public static final int CODE_REQUEST_SELECTADDR = 80;

    protected ChallengeCompFaceHeaderComponent mCompFaceComponent;
    protected ChallengeResultBody.TeamBody.Detailbody mCurChalDetailbody;
    protected  int totalCount;
    /**
     * Sentinel used when the arguments carry no order offset, so mOrderOffset reads -1 rather than
     * 0 in that case.
     */
    protected  final int defaultOrderOffset =  -1;
    protected int mOrderOffset;
    protected int mChallengeId;


    public ModuleTeamChallengeInfoFragment(){}



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            mCurChalDetailbody = (ChallengeResultBody.TeamBody.Detailbody) bundle.getSerializable(ARGUMENT2);
            mOrderOffset = bundle.getInt(ARGUMENT3,defaultOrderOffset);
            // getInt without a default yields 0 when the key is absent.
            mChallengeId = bundle.getInt(ARGUMENT4);
        }
    }

    protected  void initialize() {
        // totalCount stays 0 unless the host is a TeamChallengeInfoDetailWindow.
        if(mAttachActivity instanceof TeamChallengeInfoDetailWindow){
            totalCount = ((TeamChallengeInfoDetailWindow)mAttachActivity).getGameCount();
        }
        if(getMainFace() != null){
            mCompFaceComponent = new ChallengeCompFaceHeaderComponent(this.getMainFace(),this.mAttachActivity,this);
        }

        if(mAttachActivity instanceof  TeamChallengeInfoDetailWindow){
            ChallengeResultBody.Dictionary userDic = ((TeamChallengeInfoDetailWindow)mAttachActivity).getUserDictionary();
            // Fills the header from the body read in onCreate, so a body missing from the
            // arguments reaches fillCompetitors as null.
            mCompFaceComponent.fillCompetitors(mCurChalDetailbody,userDic);
        }
    }



    /**
     * Only swaps the stored body; the header component is not refilled here, so the shown
     * competitors change only when something refills it.
     */
    public void refresh(ChallengeResultBody.TeamBody.Detailbody newDetailbody){
        this.mCurChalDetailbody = newDetailbody;
    }

    protected void setRreshEvent(){
        // Posts the event keyed refresh_in_challengeId, carrying this fragment's challenge id.
        this.setEvent("refresh_in_challengeId",mChallengeId);
    }


    protected  void customStandardBtn(Button needCustom){
        // Height is 88 scaled by heightRate and truncated to an int; for example, a rate of 1.5
        // gives 132.
        UnifiedStyleActivity.customViewLayoutParams(needCustom,0,(int)(88*BaseApplication.heightRate),new Pair<Boolean, Boolean>(false,true));

    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case CODE_REQUEST_SELECTADDR:
                if(resultCode == Activity.RESULT_OK){
                    // Only an OK result that carries data updates the header, and the stadium is
                    // read from the extra_stadium entry.
                    if(data != null){
                        AddressSelectWindow.Stadiums.StadiumItem stadium = (AddressSelectWindow.Stadiums.StadiumItem)data.
                                getSerializableExtra("extra_stadium");
                        mCompFaceComponent.setAddr(stadium);
                    }
                }
                break;
        }
    }
}
