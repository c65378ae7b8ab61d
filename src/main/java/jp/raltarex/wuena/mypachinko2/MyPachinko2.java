/*
 * Simulates balls dropping one at a time through a triangular peg board and counts where they land
 * in eleven boxes. A scheduled task moves the ball every 100 ms, going right or left with even
 * odds at each of ten peg rows. When a run is active, the task catches the ball in a box and
 * redraws the whole board, including each box's share of the total. Touches start, stop and
 * restart a run through the shared fields pause and flag. A run ends once any box holds 17 balls;
 * one final frame is then drawn and stays on screen.
 */
package jp.raltarex.wuena.mypachinko2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.text.DecimalFormat;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MyPachinko2  extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder holder = null;
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Current ball centre in pixels. It only changes in whole 20 px steps from an integer start,
     * so the exact == tests against box centres in the task can match.
     */
    float lastX,lastY;
    int lastColor;
    /**
     * pause is 1 while stopped (the start state) and 0 while running. flag1 to flag11 count the
     * balls caught in the boxes from left to right. The boxes are centred at X0+40 to X0+440 in
     * steps of 40, where X0 is getWidth()/2 - 240.
     */
    int pause = 1, flag1, flag2, flag3, flag4, flag5, flag6, flag7, flag8, flag9, flag10, flag11;
    /**
     * Each box's share of total, recomputed on every draw.
     */
    float ratio1, ratio2, ratio3, ratio4, ratio5, ratio6, ratio7, ratio8, ratio9, ratio10, ratio11;
    int total, fc = 0;
    double randomValue;
    /**
     * Run state read by drawSurface: 0 idle or stopped, 1 running, 2 finished and waiting for its
     * final frame, 3 final frame drawn.
     */
    int flag;

    public MyPachinko2(Context context) {
        super(context);
        initSurface();
    }

    public MyPachinko2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurface();
    }

    public MyPachinko2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSurface();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Draws the first frame at once, then starts the timer, which lives from here until
        // surfaceDestroyed.
        drawSurface();
        doAnim();
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops further ticks. A later surfaceCreated builds a new executor in doAnim.
        scheduledExecutorService.shutdown();
    }

    public void initSurface() {
        lastColor = Color.WHITE;
        holder = getHolder();
        // Registering this view as the callback lets surface creation and destruction start and
        // stop the timer.
        holder.addCallback(this);
        holder.setFixedSize(getWidth(), getHeight());
    }

    /**
     * Repaints the whole board from the fields on every call, in this order: panel, boxes, pegs,
     * text, box fractions, the waiting or moving ball, then the stacks. It is called from
     * surfaceCreated and from the timer thread. lockCanvas gives null when no surface is ready, so
     * the call then just returns.
     */
    public void drawSurface() {
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setAlpha(50);
        // The layout is centred on the view. With W and H as the view size, the tinted panel runs
        // from x = W/2 - 340 to W/2 + 340 and y = H/2 - 590 to H/2 + 590, a fixed 680 by 1180 px
        // area.
        canvas.drawRect(getWidth() / 2 - 360 + 20, getHeight() / 2 - 600 + 10, getWidth() / 2 - 360 + 700, getHeight() / 2 - 600 + 1190, paint);
        paint.setAlpha(10000);
        paint.setColor(Color.BLUE);
        // Two passes, the second one pixel further inward, give a 2 px border on all four edges of
        // the panel.
        for (int i = 0; i < 2; ++i) {
            canvas.drawLine(getWidth() / 2 - 360 + 20 + i, getHeight() / 2 - 600 + 10 + i, getWidth() / 2 - 360 + 20 + i, getHeight() / 2 - 600 + 1190 - i, paint);
            canvas.drawLine(getWidth() / 2 - 360 + 20 + i, getHeight() / 2 - 600 + 1190 - i, getWidth() / 2 - 360 + 700 - i, getHeight() / 2 - 600 + 1190 - i, paint);
            canvas.drawLine(getWidth() / 2 - 360 + 700 - i, getHeight() / 2 - 600 + 1190 - i, getWidth() / 2 - 360 + 700 - i, getHeight() / 2 - 600 + 10 + i, paint);
            canvas.drawLine(getWidth() / 2 - 360 + 700 - i, getHeight() / 2 - 600 + 10 + i, getWidth() / 2 - 360 + 20 + i, getHeight() / 2 - 600 + 10 + i, paint);
        }
        paint.setColor(Color.BLACK);
        // Box walls are vertical lines every 20 px from X0+30 to X0+450, spanning y = Y0+370 to
        // Y0+690, where Y0 = H/2 - 600.
        for (int i = getWidth() / 2 - 240 + 30; i <= getWidth() / 2 - 240 + 450; i += 20) {
            canvas.drawLine(i, getHeight() / 2 - 600 + 280 + 90, i, getHeight() / 2 - 600 + 600 + 90, paint);
        }
        // Floors go only under every other gap: X0+30..50, X0+70..90, up to X0+430..450, eleven in
        // all. Each box is therefore 20 px wide and centred on X0+40, X0+80, ..., X0+440, the x
        // values the task tests.
        for (int i = getWidth() / 2 - 240 + 30; i <= getWidth() / 2 - 240 + 430; i += 40) {
            canvas.drawLine(i, getHeight() / 2 - 600 + 600 + 90, i + 20, getHeight() / 2 - 600 + 600 + 90, paint);
        }
        // Pairs of 45 degree lines start at (cx±i, Y0+150+i) and run down to the base at Y0+350,
        // where cx = X0+240; i = 0 draws the triangle's two outer edges from the apex. The lines
        // cross at (cx + a - b, Y0+150 + a + b) for multiples a and b of 20. These are exactly the
        // points a ball reaches after a/20 right steps and b/20 left steps.
        for (int i = 0; i <= 180; i += 20) {
            canvas.drawLine(getWidth() / 2 - 240 + 240 + i, getHeight() / 2 - 600 + i + 60 + 90, getWidth() / 2 - 240 + 40 + 2 * i, getHeight() / 2 - 600 + 260 + 90, paint); //右側
            canvas.drawLine(getWidth() / 2 - 240 + 240 - i, getHeight() / 2 - 600 + i + 60 + 90, getWidth() / 2 - 240 + 440 - 2 * i, getHeight() / 2 - 600 + 260 + 90, paint); //左側
        }

        paint.setColor(Color.BLUE);
        paint.setTextSize(45);
        canvas.drawText("【パチンコ玉の落下の実験】", getWidth() / 2 - 360 + 100 - 18, getHeight() / 2 - 600 + 80, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(30);
        canvas.drawText("■ ﾊﾟﾁﾝｺ玉は分岐点で半々の割合で分かれます。", getWidth() / 2 - 360 + 50, getHeight() / 2 - 600 + 950 - 100, paint);
        canvas.drawText("※ 画面をタッチするとﾊﾟﾁﾝｺ玉が落ちます。", getWidth() / 2 - 360 + 50, getHeight() / 2 - 600 + 950 - 100 + 60, paint);
        canvas.drawText("※ もう一度画面をタッチすると止まります。", getWidth() / 2 - 360 + 50, getHeight() / 2 - 600 + 950 - 100 + 100, paint);
        canvas.drawText("※ 更に画面をタッチすると初期化されます。", getWidth() / 2 - 360 + 50, getHeight() / 2 - 600 + 950 - 100 + 140, paint);
        canvas.drawText("※ 小数は箱に入ったﾊﾟﾁﾝｺ玉の割合を表します。", getWidth() / 2 - 360 + 50, getHeight() / 2 - 600 + 950 - 100 + 180, paint);
        canvas.drawText("※ 画面が暗くなったらタイトルバーをタッチ！", getWidth() / 2 - 360 + 50, getHeight() / 2 - 600 + 950 - 100 + 220, paint);
        paint.setColor(Color.BLUE);
        paint.setTextSize(30);
        canvas.drawText("Copyright(C) J.Doe 2021.1.30", getWidth() / 2 - 360 + 150, getHeight() / 2 - 600 + 850 + 280, paint);
        // Sum of all box counts.
        total = flag1 + flag2 + flag3 + flag4 + flag5 + flag6 + flag7 + flag8 + flag9 + flag10 + flag11; //落ちてきた玉の数
        // With total 0 these divisions are 0f/0f and give NaN, which is why the total == 0 branch
        // below prints fixed text instead of formatting them.
        ratio1 = (float) flag1 / (float) total;
        ratio2 = (float) flag2 / (float) total;
        ratio3 = (float) flag3 / (float) total;
        ratio4 = (float) flag4 / (float) total;
        ratio5 = (float) flag5 / (float) total;
        ratio6 = (float) flag6 / (float) total;
        ratio7 = (float) flag7 / (float) total;
        ratio8 = (float) flag8 / (float) total;
        ratio9 = (float) flag9 / (float) total;
        ratio10 = (float) flag10 / (float) total;
        ratio11 = (float) flag11 / (float) total;
        // The pattern '#.00' keeps two decimals and drops the leading zero below 1. For example, 5
        // of 20 balls gives .25, and a box holding every ball gives 1.00.
        DecimalFormat df = new DecimalFormat("#.00");
        paint.setTextSize(19);
        paint.setColor(Color.BLACK);
        if (total != 0) {
            // Each label starts 10 px left of its box centre, on the row Y0+710 just under the
            // floors at Y0+690.
            canvas.drawText("" + df.format(ratio1), getWidth() / 2 - 240 + 40 - 10, getHeight() / 2 - 600 + 620 + 90, paint);
            canvas.drawText("" + df.format(ratio2), getWidth() / 2 - 240 + 80 - 10, getHeight() / 2 - 600 + 620 + 90, paint);
            canvas.drawText("" + df.format(ratio3), getWidth() / 2 - 240 + 120 - 10, getHeight() / 2 - 600 + 620 + 90, paint);
            canvas.drawText("" + df.format(ratio4), getWidth() / 2 - 240 + 160 - 10, getHeight() / 2 - 600 + 620 + 90, paint);
            canvas.drawText("" + df.format(ratio5), getWidth() / 2 - 240 + 200 - 10, getHeight() / 2 - 600 + 620 + 90, paint);
            canvas.drawText("" + df.format(ratio6), getWidth() / 2 - 240 + 240 - 10, getHeight() / 2 - 600 + 620 + 90, paint);
            canvas.drawText("" + df.format(ratio7), getWidth() / 2 - 240 + 280 - 10, getHeight() / 2 - 600 + 620 + 90, paint);
            canvas.drawText("" + df.format(ratio8), getWidth() / 2 - 240 + 320 - 10, getHeight() / 2 - 600 + 620 + 90, paint);
            canvas.drawText("" + df.format(ratio9), getWidth() / 2 - 240 + 360 - 10, getHeight() / 2 - 600 + 620 + 90, paint);
            canvas.drawText("" + df.format(ratio10), getWidth() / 2 - 240 + 400 - 10, getHeight() / 2 - 600 + 620 + 90, paint);
            canvas.drawText("" + df.format(ratio11), getWidth() / 2 - 240 + 440 - 10, getHeight() / 2 - 600 + 620 + 90, paint);
            paint.setTextSize(30);
            paint.setColor(Color.BLUE);
            canvas.drawText("落下したパチンコ玉の総数 ＝ " + total + " 個", getWidth() / 2 - 360 + 130, getHeight() / 2 - 600 + 650 + 150 - 40, paint);
        } else if (total == 0) {
            // Same layout as above, showing the text that '#.00' would print for a zero share.
            canvas.drawText(".00", getWidth() / 2 - 240 + 40 - 10, getHeight() / 2 - 600 + 620 + 90, paint);
            canvas.drawText(".00", getWidth() / 2 - 240 + 80 - 10, getHeight() / 2 - 600 + 620 + 90, paint);
            canvas.drawText(".00", getWidth() / 2 - 240 + 120 - 10, getHeight() / 2 - 600 + 620 + 90, paint);
            canvas.drawText(".00", getWidth() / 2 - 240 + 160 - 10, getHeight() / 2 - 600 + 620 + 90, paint);
            canvas.drawText(".00", getWidth() / 2 - 240 + 200 - 10, getHeight() / 2 - 600 + 620 + 90, paint);
            canvas.drawText(".00", getWidth() / 2 - 240 + 240 - 10, getHeight() / 2 - 600 + 620 + 90, paint);
            canvas.drawText(".00", getWidth() / 2 - 240 + 280 - 10, getHeight() / 2 - 600 + 620 + 90, paint);
            canvas.drawText(".00", getWidth() / 2 - 240 + 320 - 10, getHeight() / 2 - 600 + 620 + 90, paint);
            canvas.drawText(".00", getWidth() / 2 - 240 + 360 - 10, getHeight() / 2 - 600 + 620 + 90, paint);
            canvas.drawText(".00", getWidth() / 2 - 240 + 400 - 10, getHeight() / 2 - 600 + 620 + 90, paint);
            canvas.drawText(".00", getWidth() / 2 - 240 + 440 - 10, getHeight() / 2 - 600 + 620 + 90, paint);
            paint.setTextSize(30);
            paint.setColor(Color.BLUE);
            canvas.drawText("落下したパチンコ玉の総数 ＝ " + total + " 個", getWidth() / 2 - 360 + 130, getHeight() / 2 - 600 + 650 + 150 - 40, paint);
        }
        //落下しているパチンコ玉（実験中）

        paint.setTextSize(19);
        paint.setColor(Color.BLACK);
        // When idle or stopped, the ball waits at the apex (cx, Y0+150), drawn as red circles of
        // radius 2, 4, 6 and 8.
        if (flag == 0) { //パチンコ玉が落下していない場合
            paint.setColor(Color.RED);
            for (int j = 1; j <= 4; ++j) {
                canvas.drawCircle(getWidth() / 2 - 240 + 240, getHeight() / 2 - 600 + 60 + 90, 2 * j, paint);
            }
        } else {
            // While running and before any box reaches 17, the moving ball is drawn at lastX,
            // lastY.
            if (flag == 1 && flag1 < 17 && flag2 < 17 && flag3 < 17 && flag4 < 17 &&
                    flag5 < 17 && flag6 < 17 && flag7 < 17 && flag8 < 17 &&
                    flag9 < 17 && flag10 < 17 && flag11 < 17) //flag の値が 1 なら実験中で、落下してるパチンコ玉は lastX , lastY に表示
            {
                // After its tenth step a ball sits at Y0+350 and is still drawn here. The next
                // tick moves it to Y0+370, where it is caught, so it never shows between the pegs
                // and its box.
                if (lastY <= getHeight() / 2 - 600 + 260 + 90) { //玉が釘の領域内にあるときだけ描画
                    paint.setColor(Color.RED);
                    for (int j = 1; j <= 4; ++j) {
                        canvas.drawCircle(lastX, lastY, 2 * j, paint);
                    }
                }
            }
        }
        // The task sets flag to 2 on the tick a box first reaches 17 during a run. Switching to 3
        // here stops this block and the task's else branch from firing again, so the frame showing
        // only the stacks stays on screen.
        if (flag == 2) { //落下してきたパチンコ玉が落下し終わった時点で描画して閉じ込める
            flag = 3;
            paint.setColor(Color.RED);
            for (int i = 1; i <= flag1; ++i) {
                for (int j = 1; j <= 4; ++j) {
                    // Stacks grow upward 18 px per ball: ball i sits at y = Y0+695 - 18i. The 17th
                    // ball is therefore at Y0+389, just below the wall tops at Y0+370.
                    canvas.drawCircle(getWidth() / 2 - 240 + 40, getHeight() / 2 - 600 + 605 - i * (3 * 6) + 90, 2 * j, paint);
                }
            }
            paint.setColor(Color.RED);
            for (int i = 1; i <= flag2; ++i) {
                for (int j = 1; j <= 4; ++j) {
                    canvas.drawCircle(getWidth() / 2 - 240 + 80, getHeight() / 2 - 600 + 605 - i * (3 * 6) + 90, 2 * j, paint);
                }
            }
            paint.setColor(Color.RED);
            for (int i = 1; i <= flag3; ++i) {
                for (int j = 1; j <= 4; ++j) {
                    canvas.drawCircle(getWidth() / 2 - 240 + 120, getHeight() / 2 - 600 + 605 - i * (3 * 6) + 90, 2 * j, paint);
                }
            }
            paint.setColor(Color.RED);
            for (int i = 1; i <= flag4; ++i) {
                for (int j = 1; j <= 4; ++j) {
                    canvas.drawCircle(getWidth() / 2 - 240 + 160, getHeight() / 2 - 600 + 605 - i * (3 * 6) + 90, 2 * j, paint);
                }
            }
            paint.setColor(Color.RED);
            for (int i = 1; i <= flag5; ++i) {
                for (int j = 1; j <= 4; ++j) {
                    canvas.drawCircle(getWidth() / 2 - 240 + 200, getHeight() / 2 - 600 + 605 - i * (3 * 6) + 90, 2 * j, paint);
                }
            }
            paint.setColor(Color.RED);
            for (int i = 1; i <= flag6; ++i) {
                for (int j = 1; j <= 4; ++j) {
                    canvas.drawCircle(getWidth() / 2 - 240 + 240, getHeight() / 2 - 600 + 605 - i * (3 * 6) + 90, 2 * j, paint);
                }
            }
            paint.setColor(Color.RED);
            for (int i = 1; i <= flag7; ++i) {
                for (int j = 1; j <= 4; ++j) {
                    canvas.drawCircle(getWidth() / 2 - 240 + 280, getHeight() / 2 - 600 + 605 - i * (3 * 6) + 90, 2 * j, paint);
                }
            }
            paint.setColor(Color.RED);
            for (int i = 1; i <= flag8; ++i) {
                for (int j = 1; j <= 4; ++j) {
                    canvas.drawCircle(getWidth() / 2 - 240 + 320, getHeight() / 2 - 600 + 605 - i * (3 * 6) + 90, 2 * j, paint);
                }
            }
            paint.setColor(Color.RED);
            for (int i = 1; i <= flag9; ++i) {
                for (int j = 1; j <= 4; ++j) {
                    canvas.drawCircle(getWidth() / 2 - 240 + 360, getHeight() / 2 - 600 + 605 - i * (3 * 6) + 90, 2 * j, paint);
                }
            }
            paint.setColor(Color.RED);
            for (int i = 1; i <= flag10; ++i) {
                for (int j = 1; j <= 4; ++j) {
                    canvas.drawCircle(getWidth() / 2 - 240 + 400, getHeight() / 2 - 600 + 605 - i * (3 * 6) + 90, 2 * j, paint);
                }
            }
            paint.setColor(Color.RED);
            for (int i = 1; i <= flag11; ++i) {
                for (int j = 1; j <= 4; ++j) {
                    canvas.drawCircle(getWidth() / 2 - 240 + 440, getHeight() / 2 - 600 + 605 - i * (3 * 6) + 90, 2 * j, paint);
                }
            }
        }
        // Draws the stacks in the idle and running states, at the same positions as the final
        // frame. A stopped run keeps its counts, so they stay visible until the next start clears
        // them.
        if (flag == 0 || flag == 1) { //箱に入ったパチンコ玉を描画
            paint.setColor(Color.RED);
            for (int i = 1; i <= flag1; ++i) {
                for (int j = 1; j <= 4; ++j) {
                    canvas.drawCircle(getWidth() / 2 - 240 + 40, getHeight() / 2 - 600 + 605 - i * (3 * 6) + 90, 2 * j, paint);
                }
            }
            paint.setColor(Color.RED);
            for (int i = 1; i <= flag2; ++i) {
                for (int j = 1; j <= 4; ++j) {
                    canvas.drawCircle(getWidth() / 2 - 240 + 80, getHeight() / 2 - 600 + 605 - i * (3 * 6) + 90, 2 * j, paint);
                }
            }
            paint.setColor(Color.RED);
            for (int i = 1; i <= flag3; ++i) {
                for (int j = 1; j <= 4; ++j) {
                    canvas.drawCircle(getWidth() / 2 - 240 + 120, getHeight() / 2 - 600 + 605 - i * (3 * 6) + 90, 2 * j, paint);
                }
            }
            paint.setColor(Color.RED);
            for (int i = 1; i <= flag4; ++i) {
                for (int j = 1; j <= 4; ++j) {
                    canvas.drawCircle(getWidth() / 2 - 240 + 160, getHeight() / 2 - 600 + 605 - i * (3 * 6) + 90, 2 * j, paint);
                }
            }
            paint.setColor(Color.RED);
            for (int i = 1; i <= flag5; ++i) {
                for (int j = 1; j <= 4; ++j) {
                    canvas.drawCircle(getWidth() / 2 - 240 + 200, getHeight() / 2 - 600 + 605 - i * (3 * 6) + 90, 2 * j, paint);
                }
            }
            paint.setColor(Color.RED);
            for (int i = 1; i <= flag6; ++i) {
                for (int j = 1; j <= 4; ++j) {
                    canvas.drawCircle(getWidth() / 2 - 240 + 240, getHeight() / 2 - 600 + 605 - i * (3 * 6) + 90, 2 * j, paint);
                }
            }
            paint.setColor(Color.RED);
            for (int i = 1; i <= flag7; ++i) {
                for (int j = 1; j <= 4; ++j) {
                    canvas.drawCircle(getWidth() / 2 - 240 + 280, getHeight() / 2 - 600 + 605 - i * (3 * 6) + 90, 2 * j, paint);
                }
            }
            paint.setColor(Color.RED);
            for (int i = 1; i <= flag8; ++i) {
                for (int j = 1; j <= 4; ++j) {
                    canvas.drawCircle(getWidth() / 2 - 240 + 320, getHeight() / 2 - 600 + 605 - i * (3 * 6) + 90, 2 * j, paint);
                }
            }
            paint.setColor(Color.RED);
            for (int i = 1; i <= flag9; ++i) {
                for (int j = 1; j <= 4; ++j) {
                    canvas.drawCircle(getWidth() / 2 - 240 + 360, getHeight() / 2 - 600 + 605 - i * (3 * 6) + 90, 2 * j, paint);
                }
            }
            paint.setColor(Color.RED);
            for (int i = 1; i <= flag10; ++i) {
                for (int j = 1; j <= 4; ++j) {
                    canvas.drawCircle(getWidth() / 2 - 240 + 400, getHeight() / 2 - 600 + 605 - i * (3 * 6) + 90, 2 * j, paint);
                }
            }
            paint.setColor(Color.RED);
            for (int i = 1; i <= flag11; ++i) {
                for (int j = 1; j <= 4; ++j) {
                    canvas.drawCircle(getWidth() / 2 - 240 + 440, getHeight() / 2 - 600 + 605 - i * (3 * 6) + 90, 2 * j, paint);
                }
            }
        }

        // Posts everything drawn since lockCanvas as one frame.
        holder.unlockCanvasAndPost(canvas);
    }
    /**
     * Starts one background thread that runs the tick below every 100 ms, first run immediately,
     * until surfaceDestroyed shuts it down. Each tick moves the ball one row, catches it in a box
     * if a run is active, and redraws.
     */
    public void doAnim() {
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        Executor();
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                randomValue = Math.random();
                // Below 0.5 the ball steps right, otherwise left, but only while lastY is above
                // the base at Y0+350. From Y0+150 that gives ten steps, so the landing x is cx +
                // 20(R - L) with R + L = 10, one of eleven values 40 px apart. Ten lefts land at
                // X0+40 (box 1); five of each land at cx (box 6).
                if (randomValue < 0.5 && lastY < getHeight() / 2 - 600 + 260 + 90) { //50%の確率で右斜め下に移動
                    lastX += 20;
                } else if (randomValue >= 0.5 && lastY < getHeight() / 2 - 600 + 260 + 90){ //50%の確率で左斜め下に移動
                    lastX -= 20;
                }
                // The fall continues even while stopped. drawSurface then shows the apex dot
                // instead, and the next touch puts the ball back at the top.
                lastY += 20;
                lastX = Math.abs(lastX);
                lastY = Math.abs(lastY);
                // A ball below Y0+350 whose x equals a box centre is counted and sent back to the
                // apex. After a reset lastY is Y0+150 and fails the depth test, so the later
                // checks, including box 6 at cx, cannot count the same ball again.
                if (pause == 0) { //中断中は以下の処理が実行されない。
                    // A ball is caught on the tick after its tenth step, when lastY first passes
                    // Y0+350 at Y0+370. One ball therefore takes 11 ticks, about 1.1 s.
                    if(lastX == getWidth()/2 - 240 + 40 &&
                            lastY > getHeight()/2 - 600 +  260 + 90) {
                        lastX = getWidth() / 2 - 240 + 240;
                        lastY = getHeight()/2 - 600 + 60 + 90;
                        ++flag1;
                    }
                    if(lastX == getWidth()/2 - 240 + 80 &&
                            lastY > getHeight()/2 - 600 +  260 + 90) {
                        lastX = getWidth() / 2 - 240 + 240;
                        lastY = getHeight()/2 - 600 + 60 + 90;
                        ++flag2;
                    }
                    if(lastX == getWidth()/2 - 240 + 120 &&
                            lastY > getHeight()/2 - 600 +  260 + 90) {
                        lastX = getWidth() / 2 - 240 + 240;
                        lastY = getHeight()/2 - 600 + 60 + 90;
                        ++flag3;
                    }
                    if(lastX == getWidth()/2 - 240 + 160 &&
                            lastY > getHeight()/2 - 600 +  260 + 90) {
                        lastX = getWidth() / 2 - 240 + 240;
                        lastY = getHeight()/2 - 600 + 60 + 90;
                        ++flag4;
                    }
                    if(lastX == getWidth()/2 - 240 + 200 &&
                            lastY > getHeight()/2 - 600 +  260 + 90) {
                        lastX = getWidth() / 2 - 240 + 240;
                        lastY = getHeight()/2 - 600 + 60 + 90;
                        ++flag5;
                    }
                    if(lastX == getWidth()/2 - 240 + 240 &&
                            lastY > getHeight()/2 - 600 +  260 + 90) {
                        lastX = getWidth() / 2 - 240 + 240;
                        lastY = getHeight()/2 - 600 + 60 + 90;
                        ++flag6;
                    }
                    if(lastX == getWidth()/2 - 240 + 280 &&
                            lastY > getHeight()/2 - 600 +  260 + 90) {
                        lastX = getWidth() / 2 - 240 + 240;
                        lastY = getHeight()/2 - 600 + 60 + 90;
                        ++flag7;
                    }
                    if(lastX == getWidth()/2 - 240 + 320 &&
                            lastY > getHeight()/2 - 600 +  260 + 90) {
                        lastX = getWidth() / 2 - 240 + 240;
                        lastY = getHeight()/2 - 600 + 60 + 90;
                        ++flag8;
                    }
                    if(lastX == getWidth()/2 - 240 + 360 &&
                            lastY > getHeight()/2 - 600 +  260 + 90) {
                        lastX = getWidth() / 2 - 240 + 240;
                        lastY = getHeight()/2 - 600 + 60 + 90;
                        ++flag9;
                    }
                    if(lastX == getWidth()/2 - 240 + 400 &&
                            lastY > getHeight()/2 - 600 +  260 + 90) {
                        lastX = getWidth() / 2 - 240 + 240;
                        lastY = getHeight()/2 - 600 + 60 + 90;
                        ++flag10;
                    }
                    if(lastX == getWidth()/2 - 240 + 440 &&
                            lastY > getHeight()/2 - 600 + 260 + 90) {
                        lastX = getWidth() / 2 - 240 + 240;
                        lastY = getHeight()/2 - 600 + 60 + 90;
                        ++flag11;
                    }
                } //pause のif文

                // The board is redrawn every tick while every box is under 17. On the first tick a
                // box reaches 17 during a run, flag goes to 2 and one last frame is drawn. After
                // that no tick draws until a touch starts a new run with zeroed counts.
                if(flag1 < 17 && flag2 < 17 && flag3 < 17 && flag4 < 17 && flag5 < 17 && flag6 < 17 && flag7 < 17 && flag8 < 17 && flag9 < 17 && flag10 < 17 && flag11 < 17) {
                    drawSurface();
                } else if (flag == 1) { //実験終了: flag を 2 にして描画
                    flag = 2;
                    drawSurface();
                }
            } //run()
        }, 0, 100, TimeUnit.MILLISECONDS);
    }

    /**
     * Each tap flips pause between 1 and 0 through the increment and modulo. From the start state
     * (1), the first tap starts a run, the next stops it, and the next starts a fresh one. This
     * runs on the UI thread, while the timer thread reads and writes the same fields.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ++fc;
        ++pause;
        pause %= 2;
        // Stop: the ball returns to the apex, and flag 0 draws it waiting there. The box counts
        // are kept, so the last tallies remain drawn.
        if (pause == 1) { //停止して初期位置に戻す
            lastX = getWidth() / 2 - 240 + 240;
            lastY = getHeight() / 2 - 600 + 60 + 90;
            flag = 0;
            fc = 0;
        } else if (pause == 0) { //カウントをリセットして実験開始
            lastX = getWidth() / 2 - 240 + 240;
            lastY = getHeight() / 2 - 600 + 60 + 90;
            flag = 1;
            flag1 = 0;
            flag2 = 0;
            flag3 = 0;
            flag4 = 0;
            flag5 = 0;
            flag6 = 0;
            flag7 = 0;
            flag8 = 0;
            flag9 = 0;
            flag10 = 0;
            flag11 = 0;
        }
        // Returning false declines the gesture, so the view receives only its down event. One tap
        // therefore toggles once, not once per move or up event.
        return false;
    }

    private void Executor() {
    }

    private float abs(float f) {
        return 0.0F;
    }
}
