/*
 * Reuses the wait-record score-entry screen from its parent for re-uploading scores, replacing
 * only the end-of-entry flow. checkInputAndEndScore routes a 0:0 entry to overBtnClickEvent, and
 * any other score to uploadRoundScoreAndEnd, first showing a warning if the score fails
 * CompBeanParase.ScoreIsMatchUpAndDown. uploadRoundScoreAndEnd asks for confirmation, uploads the
 * entered score, and on success adds a score row and calls requestConfirm. requestConfirm posts
 * the game id to the confirm endpoint and finishes the activity on success. Every upload and
 * confirm failure hides the progress indicator and is passed to dealResultCode.
 */
package com.weldeRo.playerkiller.state;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.weldeRo.Libtoolbox.CompBeanParase;
import com.weldeRo.playerkiller.DataFragment;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 比分重新上传模块，复用
 * <p>
 * DataDetailWaitRecordFragment
 */
public class DataDetailReUploadScoreFragment extends DataDetailWaitRecordFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setCurrentCompInfo(DataFragment.CompBean gameInfo) {
        super.setCurrentCompInfo(gameInfo);
    }

    @Override
    public View getMainFace() {
        return super.getMainFace();
    }

    @Override
    public String getTheme() {
        return getString(R.string.PKStateDefaultTheme);
    }

    @Override
    public void onModuleStart() {
        return;
    }

    @Override
    protected void overBtnClickEvent() {
        // The pair's first and second values decide which confirmation dialog appears.
        final Pair<Integer, Integer> currentRoundAndInnings = mScoreLv.getCurrentRoundAndInning();
        // Used when scores already exist: after the user confirms, the game goes straight to
        // requestConfirm without uploading anything more.
        final View.OnClickListener defaultDeialogListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.button2) {
                    requestConfirm();
                }
            }
        };

        // When both values are 1, confirming ends the game as 0:0 through endComp and then closes
        // the activity, with no confirm request.
        if (currentRoundAndInnings.first == 1 && currentRoundAndInnings.second == 1) {
            showPromptDialog("警告", "确定本场比赛为0:0!", "取消", "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.button2) {
                        endComp(new WebInteractionController.Function() {
                            @Override
                            public void callback(Object... objects) {
                                finishConfirm();
                            }
                        });
                    }
                }
            });
        } else {
            showPromptDialog("警告", "你确定已经完成比分录入!", "取消", "确定", defaultDeialogListener);
        }
    }

    @Override
    protected void checkInputAndEndScore() {
        final Pair<String, String> currentScores = mScoreLv.getCurrentScore2();

        Pair<String, String> currentHeaderScores = mScoreLv.getCurrentHeaderScore();
        CompBeanParase.addTailScoreToHeader(currentHeaderScores, currentScores);

        // The match is on the exact strings "0", so an entry such as "00" takes the upload path.
        if ("0".equals(currentScores.first) && "0".equals(currentScores.second)) {
            overBtnClickEvent();
        } else {
            // Failing the check only warns; confirming still uploads and ends.
            if (!CompBeanParase.ScoreIsMatchUpAndDown(currentScores)) {
                showPromptDialog("警告", "比分少于11分将不计入升降级", "取消", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.button2) {
                            uploadRoundScoreAndEnd();
                        }
                    }
                });
            } else {
                uploadRoundScoreAndEnd();
            }
        }
    }

    private void uploadRoundScoreAndEnd() {
        // Round, inning and score are read again here and captured as finals for the dialog and
        // network callbacks.
        final Pair<Integer, Integer> currentRoundAndInning = mScoreLv.getCurrentRoundAndInning();
        final Pair<String, String> currentScores = mScoreLv.getCurrentScore2();
        // For a first of "11" and a second of "9", inputScore is "11:9".
        final String inputScore = new StringBuilder(String.valueOf(currentScores.first)).append(":").append(currentScores.second).toString();

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.button2) {
                    showProGress("正在上传当前比分");
                    // The second value of the round-and-inning pair is what gets sent with the
                    // score.
                    uploadScore(currentCompInfo.getGameId(), currentRoundAndInning.second, inputScore, new WebInteractionController.OnResultListener() {
                        @Override
                        public void onSuccess(WebInteractionController.WebInteractionResult resultCode, Object aim) {
                            hideProGress();
                            // The new row is added only after the server accepts the score, and
                            // the confirm request follows immediately.
                            mScoreLv.addScoreCompareRowWithoutSmooth();

                            requestConfirm();
                        }

                        @Override
                        public void onNull(int errCode, String msg) {
                            hideProGress();
                            // The server's errCode is passed through here, unlike requestConfirm,
                            // which reports a fixed code.
                            dealResultCode(errCode, msg);
                        }

                        @Override
                        public void onFaile(int errCode, String errMsg) {
                            hideProGress();
                            dealResultCode(errCode, errMsg);
                        }
                    });
                }
            }
        };

        showPromptDialog("警告", "你确定已经完成比分录入!", "取消", "确定", listener);
    }

    /**
     * Overrides the parent's hook so a game-info update does nothing on this screen.
     */
    @Override
    protected void onUpdateGameInfo() {

    }

    private void requestConfirm() {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("gameId", String.valueOf(currentCompInfo.getGameId()));
        showProGress(getString(R.string.DataDetailRequestConfirm));
        // The request is kept in the inherited currentRequest field.
        currentRequest = WebInteractionController.getInstance().executePostWebTask2("v1.0/pk/game/requestConfirm", postParams, null, new WebInteractionController.OnResultListener() {
            @Override
            public void onSuccess(WebInteractionController.WebInteractionResult resultCode, Object aim) {
                hideProGress();
                Toast.makeText(mAttachActivity, getString(R.string.PKLoadInfoFinishGameSuccess), Toast.LENGTH_SHORT).show();
                finishConfirm();
            }

            @Override
            public void onNull(int errCode, String msg) {
                hideProGress();
                // Any empty or failed confirm reply is reported with the fixed code 3, whatever
                // errCode the server returned.
                dealResultCode(3, msg);
            }

            @Override
            public void onFaile(int errCode, String errMsg) {
                hideProGress();
                dealResultCode(3, errMsg);
            }
        });
    }

    /**
     * Closes the screen without calling setResult.
     */
    private void finishConfirm() {
        mAttachActivity.finish();
    }

}
