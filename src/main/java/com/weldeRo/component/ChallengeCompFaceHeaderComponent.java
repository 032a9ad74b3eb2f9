/*
 * Fills the header of a challenge detail screen with the match date, the stadium and the
 * competitor names, for a singles (type 0) or doubles (type 1) challenge. The constructor finds
 * the views under the given root and scales their heights, paddings and margins by
 * BaseApplication's height and width rates. fillCompetitors reads the date and stadium from the
 * hosting context when it implements IChalBaseInfoProvider, and gets players from
 * ChallengeResultBodyParser. Tapping the address starts AddressSelectWindow through the attached
 * fragment, and setAddr later uploads and shows the chosen stadium. Each name view holds its
 * player id as a tag, and tapping it opens a PersonInfoDialog for that id.
 */
package com.weldeRo.component;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.weldeRo.Libtoolbox.DateConvert;
import com.weldeRo.Libtoolbox.PersonInfoDialog;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.playerkiller.AddressSelectWindow;
import com.weldeRo.playerkiller.DataFragment;
import com.weldeRo.team.IChalBaseInfoProvider;
import com.weldeRo.team.Libmodel.ChallengeResultBody;
import com.weldeRo.team.fragment.ModuleTeamChallengeInfoFragment;
import com.weldeRo.team.parser.ChallengeResultBodyParser;
import com.drateRen.application.R;

import java.util.List;

public class ChallengeCompFaceHeaderComponent {
    
    /**
     * Has two roles: it is the IChalBaseInfoProvider for date and stadium (only when it implements
     * that interface), and it is the Context for intents and dialogs.
     */
    private Context context;
    /**
     * fillCompetitors makes one of these two layouts visible and sets the other to GONE.
     */
    private View mSingleChallengeJoinerLayout;
    private View mDoubleChallengeJoinerLayout;
    private View mChallengeAddrAndDateLayout;
    
    private TextView mDateTv;
    private TextView mAddrTv;
    
    private LinearLayout singleLeftJoinerLayout;     //单挑左侧选手layout
    private LinearLayout singleRightJoinerLayout;    //单挑右右一人
    /**
     * Starts the address picker, so Android returns the picker's result to this fragment's
     * onActivityResult rather than to the activity.
     */
    private ModuleTeamChallengeInfoFragment attachFragment;

    public ChallengeCompFaceHeaderComponent(View rootView,Context mContext,ModuleTeamChallengeInfoFragment attachFragment) {
        context = mContext;
        this.attachFragment = attachFragment;
        mSingleChallengeJoinerLayout = rootView.findViewById(R.id.headerSingleCompLayout);          //单挑layout
        mDoubleChallengeJoinerLayout = rootView.findViewById(R.id.headerDoubleCompLayout);          //双挑layout
 
        
        // The competitor containers are looked up inside the singles layout, not the whole root,
        // so the ids only need to be unique within that layout.
        singleLeftJoinerLayout = (LinearLayout) mSingleChallengeJoinerLayout.findViewById(R.id.leftCompetorLayout);           
        singleRightJoinerLayout = (LinearLayout) mSingleChallengeJoinerLayout.findViewById(R.id.rightCompetorLayout);
        
        mDateTv = (TextView) rootView.findViewById(R.id.competitionDate);
        mAddrTv = (TextView) rootView.findViewById(R.id.competitionAddr);
        // Must run after every findViewById above, because it reads and rewrites these views'
        // layout params.
        layoutWidget();
    }
    
    
    /*
     * 自适应控件大小
     */
    @SuppressWarnings("unchecked")
    private void layoutWidget(){
        // Sizes are design values scaled per device, e.g. with heightRate 1.5 the date row becomes
        // (int)(72*1.5) = 108 px. Each cast to LinearLayout.LayoutParams requires the view's
        // parent to be a LinearLayout, or it throws ClassCastException.
        LayoutParams dateTvParams = (LayoutParams) mDateTv.getLayoutParams();
        dateTvParams.height = (int) (72*BaseApplication.heightRate);
        mDateTv.setLayoutParams(dateTvParams);
        
        LayoutParams addrTvParams = (LayoutParams) mAddrTv.getLayoutParams();
        addrTvParams.height = (int) (90*BaseApplication.heightRate);
        mAddrTv.setLayoutParams(addrTvParams);
        // The date gets a scaled 32-unit inset on the left only, and the address gets it on both
        // sides so long names do not reach the right edge.
        mDateTv.setPadding((int) (32*BaseApplication.widthRate), 0, 0, 0);
        mAddrTv.setPadding((int) (32*BaseApplication.widthRate), 0, (int) (32*BaseApplication.widthRate), 0);
        
        // Only the left margin is replaced; the other three are copied from the existing params so
        // XML values survive.
        LayoutParams leftCompetorTvParams = (LayoutParams) singleLeftJoinerLayout.getLayoutParams();
        leftCompetorTvParams.setMargins((int) (32*BaseApplication.widthRate), leftCompetorTvParams.topMargin, leftCompetorTvParams.rightMargin, leftCompetorTvParams.bottomMargin);
        singleLeftJoinerLayout.setLayoutParams(leftCompetorTvParams);
        
        LayoutParams rightCompetorParams = (LayoutParams) singleRightJoinerLayout.getLayoutParams();
        // Mirrors the left competitor by giving the right one a scaled 32-unit right margin.
        rightCompetorParams.setMargins(rightCompetorParams.leftMargin, rightCompetorParams.topMargin, (int) (32*BaseApplication.widthRate), leftCompetorTvParams.bottomMargin);
        singleRightJoinerLayout.setLayoutParams(rightCompetorParams);
      
        // Singles rows are given 88 scaled height units through the shared helper, and doubles
        // rows below get 98.
        UnifiedStyleActivity.customViewLayoutParams(singleRightJoinerLayout, 0, (int)(88*BaseApplication.heightRate), new Pair<Boolean, Boolean>(false, true));
        UnifiedStyleActivity.customViewLayoutParams(singleLeftJoinerLayout, 0, (int)(88*BaseApplication.heightRate), new Pair<Boolean, Boolean>(false, true));
        
        // Doubles containers are looked up inside the doubles layout and get the same outer
        // insets: left margin on the left pair, right margin on the right pair.
        LinearLayout doubleLeftLayout = (LinearLayout) mDoubleChallengeJoinerLayout.findViewById(R.id.scoringHeaderDoubleLeftLayout);
        LayoutParams doubleCompLeftParams = (LayoutParams) doubleLeftLayout.getLayoutParams();
        LinearLayout doubleRightLayout = (LinearLayout)  mDoubleChallengeJoinerLayout.findViewById(R.id.scoringHeaderDoubleRightLayout);
        doubleCompLeftParams.setMargins((int) (32*BaseApplication.widthRate), doubleCompLeftParams.topMargin, doubleCompLeftParams.rightMargin, doubleCompLeftParams.bottomMargin);
        doubleLeftLayout.setLayoutParams(doubleCompLeftParams);
        UnifiedStyleActivity.customViewLayoutParams(doubleLeftLayout, 0, (int)(98*BaseApplication.heightRate), new Pair<Boolean, Boolean>(false, true));
        UnifiedStyleActivity.customViewLayoutParams(doubleRightLayout, 0, (int)(98*BaseApplication.heightRate), new Pair<Boolean, Boolean>(false, true));
        // The right params are read after customViewLayoutParams has run, so the margin change is
        // made on whatever params that helper left on the view.
        LayoutParams doubleCompRightParams = (LayoutParams) doubleRightLayout.getLayoutParams();
        doubleCompRightParams.setMargins(doubleCompRightParams.leftMargin, doubleCompRightParams.topMargin, (int) (32*BaseApplication.widthRate), doubleCompRightParams.bottomMargin);
        doubleRightLayout.setLayoutParams(doubleCompRightParams);
        
    }
    
    
    /**
     * Called with the stadium picked in AddressSelectWindow. If the context is not a provider,
     * nothing is uploaded and the label does not change.
     */
    public void setAddr(final AddressSelectWindow.Stadiums.StadiumItem t){
        if(context instanceof IChalBaseInfoProvider){
            ((IChalBaseInfoProvider)context).uploadStadium(t);
            mAddrTv.setText(t.getName());
        }    
    }
    
    /**
     * Re-reads the stadium from the provider; a null stadium leaves the current label text in
     * place.
     */
    public void refreshStadium(){
        if(context instanceof IChalBaseInfoProvider){
            TeamCompoment.TeamListResult.Stadium stadium = ((IChalBaseInfoProvider)context).getStadium();
            if(stadium != null){
                mAddrTv.setText(stadium.getStadiumName());
            }
        }
    }
    
    /*
     * 赋值
     */

    public void fillCompetitors(
            ChallengeResultBody.TeamBody.Detailbody precise, ChallengeResultBody.Dictionary dictionary){
        // For a context that is not a provider, the date, the address and the address click
        // handler are skipped, but the competitors below are still filled.
        if(context instanceof IChalBaseInfoProvider){
            long date = ((IChalBaseInfoProvider)context).getChalDate();
            TeamCompoment.TeamListResult.Stadium stadium = ((IChalBaseInfoProvider)context).getStadium();
            mDateTv.setText(DateConvert.getFormatDate4(date));
            if(stadium != null){
                mAddrTv.setText(stadium.getStadiumName());
            }
            // A new listener is set on every call and replaces the previous one.
            mAddrTv.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,AddressSelectWindow.class);
                    // Request code 80 must match the code the fragment checks for when the picked
                    // address comes back.
                    attachFragment.startActivityForResult(intent, 80);
                }
            });
            
        }
        // Requires at least 2 players for type 0 and at least 4 for type 1, or get() throws. In
        // doubles, indexes 0–1 form the left pair and 2–3 the right pair. For any other type,
        // neither layout's visibility is changed.
        List<DataFragment.Player> players = ChallengeResultBodyParser.extractPlayersFromChallengeInfoDetailBody(precise, dictionary);
        switch(precise.getType()){
        case 0:                                            //单挑
            mSingleChallengeJoinerLayout.setVisibility(View.VISIBLE);
            mDoubleChallengeJoinerLayout.setVisibility(View.GONE);
            TextView lTv = (TextView) mSingleChallengeJoinerLayout.findViewById(R.id.leftCompetor);
            // The player id is kept as the view's tag, and the click handler opens the dialog only
            // when that tag is an Integer.
            lTv.setTag(players.get(0).getPlayerId());
            lTv.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Object obj = v.getTag();
                    if(obj instanceof Integer){
                        int playerId = (Integer) obj;
                        PersonInfoDialog pid = new PersonInfoDialog(context, String.valueOf(playerId), false, null);
                        pid.showDialog();
                    }
                }
            });
            TextView rTv = (TextView) mSingleChallengeJoinerLayout.findViewById(R.id.rightCompetor);
            rTv.setTag(players.get(1).getPlayerId());
            rTv.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Object obj = v.getTag();
                    if(obj instanceof Integer){
                        int playerId = (Integer) obj;
                        PersonInfoDialog pid = new PersonInfoDialog(context, String.valueOf(playerId), false, null);
                        pid.showDialog();
                    }
                }
            });
            
            // String.valueOf shows a null nickname as the text "null" instead of throwing.
            lTv.setText(String.valueOf(players.get(0).getNickName()));
            rTv.setText(String.valueOf(players.get(1).getNickName()));
            break;
        case 1:                                           //双挑
            mDoubleChallengeJoinerLayout.setVisibility(View.VISIBLE);
            mSingleChallengeJoinerLayout.setVisibility(View.GONE);
            
            TextView leftRightComptorTv = (TextView) mDoubleChallengeJoinerLayout.findViewById(R.id.leftDoubleRightComprtorTv);
            TextView leftLeftComptorTv = (TextView) mDoubleChallengeJoinerLayout.findViewById(R.id.leftDoubleLeftComprtorTv);
            String leftLeftJoiner;
            String leftRightJoiner;
            TextView leftVsTv = (TextView) mDoubleChallengeJoinerLayout.findViewById(R.id.doubleGameLeftVsTv);
            // The longer nickname goes to the outer (left-left) slot. For example, "Alexander" (9)
            // against "Bo" (2) puts Alexander outermost. On equal lengths, player 1 takes the
            // outer slot. The nicknames must be non-null because their lengths are read.
            if(players.get(0).getNickName().length() > players.get(1).getNickName().length()){
                leftLeftJoiner = players.get(0).getNickName();
                leftLeftComptorTv.setTag(players.get(0).getPlayerId());
                leftLeftComptorTv.setOnClickListener(DefaultNickNameClickListener);
                leftRightJoiner = players.get(1).getNickName();
                leftRightComptorTv.setTag(players.get(1).getPlayerId());
                leftRightComptorTv.setOnClickListener(DefaultNickNameClickListener);
            }else{
                leftLeftJoiner = players.get(1).getNickName();
                leftLeftComptorTv.setTag(players.get(1).getPlayerId());
                leftLeftComptorTv.setOnClickListener(DefaultNickNameClickListener);
                leftRightJoiner = players.get(0).getNickName();
                leftRightComptorTv.setTag(players.get(0).getPlayerId());
                leftRightComptorTv.setOnClickListener(DefaultNickNameClickListener);
            }
            leftLeftComptorTv.setText(leftLeftJoiner);
            leftRightComptorTv.setText(leftRightJoiner);
            // "&" joins the two partners of a pair.
            leftVsTv.setText("&");
            
            TextView rightLeftComptorTv = (TextView) mDoubleChallengeJoinerLayout.findViewById(R.id.rightDoubleleftComprtorTv);
            TextView rightVsTv = (TextView) mDoubleChallengeJoinerLayout.findViewById(R.id.doubleGameRightVsTv);
            TextView rightRightComptorTv = (TextView) mDoubleChallengeJoinerLayout.findViewById(R.id.rightDoubleRightComprtorTv);
            String rightLeftJoiner;
            String rightRightJoiner;
            // This pair also puts the longer name outermost, which here is the right slot. For
            // example, player 2 "Alexander" and player 3 "Bo" give Bo on the left and Alexander on
            // the right. On a tie, player 2 goes left.
            if(players.get(2).getNickName().length() > players.get(3).getNickName().length()){
                rightLeftJoiner = players.get(3).getNickName();
                rightLeftComptorTv.setTag(players.get(3).getPlayerId());
                rightRightJoiner = players.get(2).getNickName();
                rightRightComptorTv.setTag(players.get(2).getPlayerId());
            }else{
                rightLeftJoiner = players.get(2).getNickName();
                rightLeftComptorTv.setTag(players.get(2).getPlayerId());
                rightRightJoiner = players.get(3).getNickName();
                rightRightComptorTv.setTag(players.get(3).getPlayerId());
            }
            // Both branches above tag both views, so the listeners can be set once after the
            // branch.
            rightLeftComptorTv.setOnClickListener(DefaultNickNameClickListener);
            rightRightComptorTv.setOnClickListener(DefaultNickNameClickListener);
            rightLeftComptorTv.setText(rightLeftJoiner);
            rightVsTv.setText("&");
            rightRightComptorTv.setText(rightRightJoiner);
            
            break;
        }
        
    }
    
    
    /**
     * One instance is shared by every doubles name view; the player to show comes only from the
     * clicked view's tag. Views without an Integer tag are ignored. The field initializer runs
     * during construction, but context is read at click time.
     */
    private OnClickListener DefaultNickNameClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            if(obj instanceof Integer){
                int playerId = (Integer) obj;
                PersonInfoDialog pid = new PersonInfoDialog(context, String.valueOf(playerId), false, null);
                pid.showDialog();
            }  
        }
    };
}
