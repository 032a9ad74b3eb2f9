/*
 * Drives the join screen for a two-player-per-side match, where four slots are indexed as field*2
 * + position and the user either picks a slot alone or picks a slot for themselves and then for a
 * contact as teammate. Slot clicks and contact-picker callbacks update the shared fixedPlaceholder
 * flags, the chosen field/position ints and currentState, and the join button reads those values
 * when it posts the join request. onStartup must run before any slot is clicked, since the click
 * paths use joinBtn. Occupied slots come from gameInfo's players via sureFixedPlaceholder.
 */
package com.weldeRo.playerkiller.state;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldeRo.Libtoolbox.CompBeanParase;
import com.weldeRo.Libtoolbox.IndexImageView;
import com.weldeRo.Libtoolbox.PersonInfoDialog;
import com.weldeRo.application.DBConfiguration;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.contactBook.ContactBookItem;
import com.weldeRo.playerkiller.DataFragment;
import com.weldeRo.playerkiller.IChangeStateable;
import com.weldeRo.playerkiller.NearCompDataModel;
import com.weldeRo.playerkiller.PlayerKillerWindow;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for every slot image, so one onClick handles all four slots and tells
 * them apart through orderMap.
 */
public class CompJoiningDoubleGroupState extends CompJoiningDoubleState implements View.OnClickListener
{

    /**
     * Nearby-match data; its mode condition picks between the solo flow (0) and the
     * self-plus-friend flow (1).
     */
    private NearCompDataModel compInfo;

    /**
     * One flag per slot index; a true flag makes onClick ignore taps on that slot, whether it
     * holds an existing player or is locked by the mode or an earlier choice.
     */
    private boolean[] fixedPlaceholder = new boolean[4];
    private boolean hasChooseSelfPos = false;
    private boolean hasChooseFriendPos = false;

    /**
     * Field and position of the user's own slot, derived from the slot index in the solo flow.
     */
    private int selfField;
    private int selfPos;

    private String selfSelFiled;
    private String selfSelPos;

    private String friendUserId;
    private String friendSelFiled;
    private String friendSelPos;

    /**
     * Field and position of the teammate slot, set when the contact picker returns.
     */
    private int friendField;
    private int friendPos;

    /**
     * Contact chosen as teammate; the join button checks it against the match condition before
     * sending its user id.
     */
    private ContactBookItem selectFriend;

    /**
     * Maps each slot image to its slot index and the text view showing that slot's nickname, built
     * in the constructor from the parallel ivs and tvs arrays.
     */
    private Map<ImageView, Pair<Integer, TextView>> orderMap = new HashMap<>();

    public CompJoiningDoubleGroupState(Context mAttachAct, DataFragment.CompBean gameInfo, NearCompDataModel compInfo)
    {
        super(mAttachAct, gameInfo);
        this.compInfo = compInfo;

        // With no game info supplied, a fresh bean carrying only the match's game id is created
        // and updateGameInfo is asked to fill it.
        if (this.gameInfo == null)
        {
            this.gameInfo = new DataFragment.CompBean();
            this.gameInfo.setGameId(compInfo.getGameId());
            updateGameInfo(null);
        }
        for (int i = 0; i < 4; i++)
        {
            fixedPlaceholder[i] = false;
        }

        // The running count pairs ivs[i] with tvs[i], so both arrays must be in the same slot
        // order.
        int count = 0;
        for (ImageView iv : ivs)
        {
            iv.setOnClickListener(this);
            orderMap.put(iv, new Pair<Integer, TextView>(count, tvs[count]));
            count++;
        }
    }

    @Override
    protected void onUpdateGameInfo()
    {
        super.onUpdateGameInfo();
        // Any non-zero status means the match can no longer be joined, so the user is told and
        // sent back to the previous state without touching the slots.
        if (gameInfo.getStatus() != 0)
        {
            toastMsg("该场比赛已经无效");
            ((IChangeStateable) mAttachFragment).backToPreState();
            return;
        }
        // Occupied slots are locked and filled first, then the listeners are set again on all four
        // images.
        sureFixedPlaceholder();
        for (int i = 0; i < 4; i++)
        {
            ivs[i].setOnClickListener(this);
            if (fixedPlaceholder[i])
            {
            }
        }
    }

    @Override
    protected void sureFixedPlaceholder()
    {
        // In the friend flow slots 0 and 1, which are field 0, are locked up front, leaving only
        // field 1 for the user and the teammate.
        if (compInfo.getModeCondition() == 1)
        {
            fixedPlaceholder[0] = true;
            fixedPlaceholder[1] = true;

        }

        // Each existing player locks its slot, e.g. field 1, position 0 locks index 2.
        for (DataFragment.Player player : gameInfo.getPlayers())
        {
            fixedPlaceholder[player.getField() * 2 + player.getPostion()] = true;
        }

        List<DataFragment.Player> players = gameInfo.getPlayers();
        for (final DataFragment.Player player : players)
        {

            tvs[player.getField() * 2 + player.getPostion()].setText(String.valueOf(player
                    .getNickName()));

            ivs[player.getField() * 2 + player.getPostion()]
                    .setImageResource(R.drawable.ic_default_avatar);

            // Tapping an existing player's nickname opens their profile dialog, keyed by player
            // id.
            tvs[player.getField() * 2 + player.getPostion()]
                    .setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            PersonInfoDialog dialog = new PersonInfoDialog(context, String.valueOf(player.getPlayerId()),
                                    false, null
                            );
                            dialog.showDialog();
                        }
                    });

            loadUserAvatar2(player.getAvatarUrl(),
                    ivs[player.getField() * 2 + player.getPostion()]);
        }
    }

    /**
     * The join button starts disabled and is enabled only once a slot (solo flow) or a teammate
     * (friend flow) has been chosen.
     */
    @Override
    public void onStartup(LayoutInflater li, ModuleFragment mAttachFg)
    {

        super.onStartup(li, mAttachFg);
        joinBtn.setEnabled(false);
        joinBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (compInfo.getModeCondition() == 0)
                {
                    requestAddGame(String.valueOf(selfField), String.valueOf(selfPos), "");
                } else
                {
                    // The friend flow sends the friend's field with the user's own position and
                    // the friend's user id, but only if the chosen contact meets the match
                    // condition; otherwise a message is shown and nothing is sent.
                    if (CompBeanParase.isUserMatchNearCondition(selectFriend, compInfo))
                    {
                        requestAddGame(String.valueOf(friendField), String.valueOf(selfPos),
                                String.valueOf(selectFriend.getUserId()));
                    } else
                    {
                        toastMsg(context.getString(R.string.PKNearFriendNotMatchCondition));
                    }
                }
            }
        });
    }

    /**
     * Locks every slot except the given index, e.g. besides = 3 leaves only slot 3 open.
     */
    private void setAlseFixed(int besides)
    {
        for (int i = 0; i < 4; i++)
        {
            if (i != besides)
            {
                fixedPlaceholder[i] = true;
            }
        }
    }

    /**
     * Step counter for the friend flow: 0 until the user picks their own slot, then raised by one
     * on that choice and on each teammate pick; any value of 1 or more routes slot taps to the
     * contact picker.
     */
    private int currentState = 0;

    /**
     * Opens the contact picker for the tapped slot and passes the ids from getExistPlayersIds; the
     * teammate data is stored only when a contact is chosen.
     */
    private void posSelForFriend(final View view)
    {
        ((PlayerKillerWindow) context)
                .selectContact(new PlayerKillerWindow.ContactSelectListener()
                {

                    @Override
                    public void onSelectFinish(final ContactBookItem Item)
                    {
                        selectFriend = Item;
                        // The tapped slot is left open and all others locked, so a later tap on
                        // the same slot can re-pick the teammate while the user's own slot stays
                        // fixed.
                        fixedPlaceholder[orderMap.get(view).first] = false;
                        setAlseFixed(orderMap.get(view).first);
                        ((ImageView) view).setImageResource(R.drawable.ic_default_avatarpic);

                        loadUserAvatar2(Item.getAvatarUrl(), (ImageView) view);
                        orderMap.get(view).second.setText(Item.getNickName());
                        int order = orderMap.get(view).first;
                        currentState++;
                        joinBtn.setEnabled(true);
                        // Maps slot index to field and position, e.g. index 2 gives field 1,
                        // position 0.
                        switch (order)
                        {
                            case 0:
                                friendPos = 0;
                                friendField = 0;
                                break;
                            case 1:
                                friendField = 0;
                                friendPos = 1;

                                break;
                            case 2:
                                friendField = 1;
                                friendPos = 0;
                                break;
                            case 3:
                                friendField = 1;
                                friendPos = 1;
                                break;

                        }
                    }
                }, getExistPlayersIds());
    }

    @Override
    public void onClick(View v)
    {
        if (v instanceof ImageView)
        {
            // Locked slots ignore taps, which also covers slots whose image has no flag change
            // after a choice.
            if (fixedPlaceholder[orderMap.get(v).first])
            {
                return;
            }

            // In the solo flow any open slot can be tapped again; earlier picks are reset to the
            // choose icon so only the last tap shows the user's avatar.
            if (compInfo.getModeCondition() == 0)
            {
                int posTemp = orderMap.get(v).first;
                joinBtn.setEnabled(true);
                // Slot index splits into field and position, e.g. index 3 gives field 1 (3 / 2)
                // and position 1 (3 % 2).
                selfField = posTemp / 2;
                selfPos = posTemp % 2;

                for (int i = 0; i < 4; i++)
                {
                    if (!fixedPlaceholder[i])
                    {
                        ivs[i].setImageResource(R.drawable.ic_choosepos);
                    }

                }
                if (v instanceof IndexImageView)
                {
                    ((ImageView) v).setImageResource(R.drawable.ic_default_avatarpic);
                    loadUserAvatar2(DBConfiguration.selfInfo.getAvatarUrl(), (ImageView) v);
                }

                fixedPlaceholder[(orderMap.get(v).first)] = false;
            } else if (compInfo.getModeCondition() == 1)
            {
                switch (currentState)
                {
                    case 0:// 自己选择位置
                    {
                        ((ImageView) v).setImageResource(R.drawable.ic_default_avatarpic);
                        loadUserAvatar2(DBConfiguration.selfInfo.getAvatarUrl(), (ImageView) v);
                        orderMap.get(v).second
                                .setText(DBConfiguration.selfInfo.getNickName());
                        // Locking the user's own slot keeps the next step's taps from landing on
                        // it.
                        fixedPlaceholder[orderMap.get(v).first] = true;
                        // Only the position is kept here; the field sent on join comes from the
                        // teammate's slot.
                        selfPos = orderMap.get(v).first % 2;
                        currentState++;
                        mPromptTv.setText(context
                                .getString(R.string.PKJoiningDoubleGroupPrompt2));

                    }
                    break;
                    case 1:// 从联系人好友选择好友
                    {
                        // From here on, every tap on an open slot goes through the contact picker
                        // for the teammate.
                        posSelForFriend(v);
                    }
                    break;
                    default:
                    {
                        // 从联系人好友里面选择
                        posSelForFriend(v);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Posts the join request with the given field, position and teammate id, where an empty
     * teammate id is used in the solo flow.
     */
    private void requestAddGame(String field, String postion, String teammateId)
    {
        showProGress(context.getString(R.string.NearRequestAddGame));
        Map<String, String> postParams = new HashMap<>();

        postParams.put("gameId", String.valueOf(gameInfo.getGameId()));
        postParams.put("field", field);
        postParams.put("position", postion);
        postParams.put("teammateId", teammateId);

        // The returned request is kept in mCurrentRequest so the surrounding state can refer to it
        // while the progress dialog is shown.
        mCurrentRequest = WebInteractionController.getInstance().executePostWebTask2(
                "v1.0/pk/game/requestAddDoubleGame", postParams, null,
                new WebInteractionController.OnResultListener()
                {
                    @Override
                    public void onSuccess(WebInteractionController.WebInteractionResult wirInfo,
                                          Object aim)
                    {
                        hideProGress();
                        // On success the user is told the request was sent and awaits
                        // confirmation, and the screen goes back to the previous state; the
                        // progress dialog is hidden either way.
                        if (mAttachFragment instanceof IChangeStateable)
                        {
                            Toast.makeText(context, "你的加入请求已经发送,等待对方确认", Toast.LENGTH_SHORT).show();
                            ((IChangeStateable) mAttachFragment).backToPreState();
                        }

                    }

                    // 调用失败，在此段代码点播以失败给用户
                    @Override
                    public void onFaile(int errCode, String errMsg)
                    {
                        hideProGress();
                        // Code 3 carries a server message to show, codes 1 and 2 are internal
                        // errors; any other code only hides the progress dialog.
                        switch (errCode)
                        {

                            case 3:
                                dealResultCodeFromServer(errMsg);
                                break;
                            case 1:
                            case 2:
                                handInternalErrorById(errCode);
                                break;
                        }
                    }

                    @Override
                    public void onNull(int errCode, String errMsg)
                    {
                        hideProGress();
                        // A null result is treated like a server-side error with code 3.
                        dealResultCode(3, errMsg);

                    }
                });

    }
}
