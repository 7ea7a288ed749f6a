/*
 * Animation helpers for views. bounceBase scales a view out and back, with an optional
 * background-tint cycle, and takes one of two paths depending on the API level. The appear, hide
 * and slide helpers use view animations: each calls cancelAnimation first and switches visibility
 * at the start (showing) or at the end (hiding). animateAppear and animateHide store the animation
 * resource id in the view tag, and animateAppear uses it to skip restarting an identical appear.
 */
package com.quanefen.sight.view.util;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.quanefen.sight.R;
import com.quanefen.sight.common.util.ResourceUtil;

public class AnimationUtil {

	/**
	 * バウンスアニメーションを行う。<br>
	 * @param view ベースとなるView
	 * @param out trueで小さくしてから戻す。falseで大きくしてから戻す。<br>
	 */
	public static void bounce(final View view, boolean out) {
		// Null context and colors mean only the scale part runs.
		bounce(view, null, null, null, out);
	}

	/**
	 * バウンスアニメーションを行う。(色の変更付き)<br>
	 * @param view ベースとなるView
	 * @param context コンテキスト
	 * @param fromColor 変更前の色
	 * @param toColor 変更後の色
	 * @param out trueで小さくしてから戻す。falseで大きくしてから戻す。<br>
	 */
	public static void bounce(final View view, final Context context, String fromColor, String toColor, boolean out) {
		// スケール値のアニメーションを生成する。
		AnimationFrame animationFrame = new AnimationFrame(0f, 1f, 0.5f, (out ? 0.8f : 1.2f), 1f, 1f);
		// Worked example with out=true on API M or higher: the scale is 1 at fraction 0, 0.8 at
		// fraction 0.5 (125 ms), and 1 again at fraction 1 (250 ms). On older APIs the same frame
		// gives two 125 ms steps, to 0.8 and then to 1.
		bounceBase(view, context, fromColor, toColor, 250L, 125L, animationFrame);
	}

	/**
	 * バウンスアニメーションを行う。<br>
	 * @param view ベースとなるView
	 * @param context コンテキスト
	 * @param fromColor 変更前の色
	 * @param toColor 変更後の色
	 * @param duration 指定されたミリ秒のデュレーションを設定する。
	 * @param durationSub 指定されたミリ秒の補助用デュレーションを設定する。
	 * @param frame スケール値のアニメーションを生成するためのフレーム情報。
	 */
	public static void bounceBase(final View view, final Context context, String fromColor, String toColor, long duration, long durationSub, AnimationFrame frame) {
		// Here one keyframed animator drives scaleX and scaleY through all three frames.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// objectAnimatorの場合
			ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
					PropertyValuesHolder.ofKeyframe("scaleX", frame.getKeyFrame0(), frame.getKeyFrame1(), frame.getKeyFrame2()),
					PropertyValuesHolder.ofKeyframe("scaleY", frame.getKeyFrame0(), frame.getKeyFrame1(), frame.getKeyFrame2())
			);
			objectAnimator.setDuration(duration);

			// 色の変更を行う場合
			if (context != null && fromColor != null && toColor != null) {
				Integer topColor = ResourceUtil.getAttribute(context, fromColor);
				Integer bottomColor = ResourceUtil.getAttribute(context, toColor);
				// A value of -1 from getAttribute means the lookup failed, and only the scale
				// animation runs.
				if (topColor != -1 && bottomColor != -1) {
					// The color goes from fromColor to toColor and back to fromColor, so the tint
					// ends where it started.
					ValueAnimator colorAnimation = ValueAnimator.ofArgb(topColor, bottomColor, topColor);
					colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							ImageUtil.setBackgroundTint(context, view, (Integer) animation.getAnimatedValue());
						}
					});
					colorAnimation.setDuration(duration);

					AnimatorSet mAnimatorSet = new AnimatorSet();
					// play(...).with(...) starts the scale and color animators together, both over
					// duration.
					mAnimatorSet.play(objectAnimator).with(colorAnimation);
					mAnimatorSet.start();
					// Returns early so objectAnimator is not started a second time below.
					return;
				}
			}
			objectAnimator.start();
		}
		else {
			// 大きくする
			AnimatorSet upSet = new AnimatorSet();
			// On older APIs the keyframe fractions are ignored: the view animates to getOldUp over
			// durationSub, then to getOldDown.
			ObjectAnimator up1 = ObjectAnimator.ofFloat(view, "scaleX", frame.getOldUp());
			up1.setDuration(durationSub);
			ObjectAnimator up2 = ObjectAnimator.ofFloat(view, "scaleY", frame.getOldUp());
			up2.setDuration(durationSub);
			upSet.playTogether(up1, up2);

			// 小さくする
			AnimatorSet downSet = new AnimatorSet();
			ObjectAnimator down1 = ObjectAnimator.ofFloat(view, "scaleX", frame.getOldDown());
			down1.setDuration(durationSub);
			ObjectAnimator down2 = ObjectAnimator.ofFloat(view, "scaleY", frame.getOldDown());
			down2.setDuration(durationSub);
			downSet.playTogether(down1, down2);

			// 色の変更を行う場合
			if (fromColor != null && toColor != null) {
				Integer topColor = ResourceUtil.getAttribute(context, fromColor);
				Integer bottomColor = ResourceUtil.getAttribute(context, toColor);
				if (topColor != -1 && bottomColor != -1) {
					// ArgbEvaluator interpolates each color channel separately, with the same
					// from, to, from pattern as ofArgb.
					ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), topColor, bottomColor, topColor);
					colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							ImageUtil.setBackgroundTint(context, view, (Integer) animation.getAnimatedValue());
						}
					});
					colorAnimation.setDuration(duration);

					colorAnimation.start();
				}
			}

			// 再生
			AnimatorSet mAnimatorSet = new AnimatorSet();
			// Played one after the other, so up finishes before down begins.
			mAnimatorSet.playSequentially(upSet, downSet);
			mAnimatorSet.start();
		}
	}

	/**
	 * スケール値のアニメーションを生成するためのフレーム情報。
	 */
	public static class AnimationFrame {
		/**
		 * In each pair, start is the keyframe's time fraction and end is the scale value at that
		 * fraction, as passed to Keyframe.ofFloat.
		 */
		private float start0, end0;
		private float start1, end1;
		private float start2, end2;

		/**
		 * アニメーションのフレームを生成する。
		 * @param start0 開始値
		 * @param end0 終了値
		 * @param start1 開始値
		 * @param end1 終了値
		 * @param start2 開始値
		 * @param end2 終了値
		 */
		public AnimationFrame(float start0, float end0, float start1, float end1, float start2, float end2) {
			this.start0 = start0; this.end0 = end0;
			this.start1 = start1; this.end1 = end1;
			this.start2 = start2; this.end2 = end2;
		}

		/**
		 * The older-API path uses only end1, as the peak scale.
		 */
		public float getOldUp() {
			return end1;
		}

		/**
		 * end2 is the scale the older-API path ends at.
		 */
		public float getOldDown() {
			return end2;
		}

		public Keyframe getKeyFrame0() {
			return Keyframe.ofFloat(start0, end0);
		}

		public Keyframe getKeyFrame1() {
			return Keyframe.ofFloat(start1, end1);
		}

		public Keyframe getKeyFrame2() {
			return Keyframe.ofFloat(start2, end2);
		}
	}

	/**
	 * アニメーションのリスナ
	 */
	public static interface AnimationListener {
		/**
		 * Called from the Animation listener that animateAppear and animateHide attach.
		 */
		void onAnimationStart(Animation animation);
		void onAnimationEnd(Animation animation);
	}

	/**
	 * アニメーションアタッチ
	 * @param context	コンテキスト
	 * @param view		アニメーションをセットするViewオブジェクト
	 * @param animResId	アニメーションリソースID
	 */
	public static void animateAppear(Context context, final View view, Integer animResId, final AnimationListener listener) {
		// Acts only when the view is GONE or is animating. A visible view that is not animating is
		// left alone.
		if (view.getVisibility() == View.GONE || view.getAnimation() != null) {
			// 同じアニメーションが実行中なら何もしない
			if (view.getAnimation() != null && animResId.equals(view.getTag())) {
				return;
			}

			// Cancelling first removes any running hide, whose end callback would otherwise set
			// the view back to GONE.
			cancelAnimation(view);
			view.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(context, animResId);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					if (listener != null) {
						listener.onAnimationStart(animation);
					}
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (listener != null) {
						listener.onAnimationEnd(animation);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			view.startAnimation(animation);
			// The tag is read by the same-animation check on the next call.
			view.setTag(animResId);
		}
	}

	/**
	 * アニメーションアタッチ(非表示)
	 * @param context	コンテキスト
	 * @param view		アニメーションをセットするViewオブジェクト
	 * @param animResId	アニメーションリソースID
	 */
	public static void animateHide(Context context, final View view, Integer animResId, final AnimationListener listener) {
		// Acts when the view is VISIBLE or mid-animation, so a running appear can be turned into a
		// hide.
		if (view.getVisibility() == View.VISIBLE || view.getAnimation() != null) {
			cancelAnimation(view);

			Animation animation = AnimationUtils.loadAnimation(context, animResId);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					if (listener != null) {
						listener.onAnimationStart(animation);
					}
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The view stays visible while animating out and becomes GONE only when the
					// animation ends.
					view.setVisibility(View.GONE);
					if (listener != null) {
						listener.onAnimationEnd(animation);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			view.startAnimation(animation);
			view.setTag(animResId);
		}
	}

	/**
	 * 上から入ってくるアニメーションをさせる。
	 * @param context	コンテキスト
	 * @param view	動かすビュー
	 */
	public static void slideFromTop(Context context, View view) {
		// Skipped when the view is already visible and not animating.
		if (view.getVisibility() == View.GONE || view.getAnimation() != null) {
			cancelAnimation(view);
			view.setVisibility(View.VISIBLE);
			view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_from_top));
		}
	}

	/**
	 * 上に抜けるアニメーションをさせる。
	 * @param context	コンテキスト
	 * @param view	動かすビュー
	 */
	public static void slideToTop(Context context, final View view) {
		// The view becomes GONE only when the animation ends, as in slideToBottom and animateHide.
		if (view.getVisibility() == View.VISIBLE || view.getAnimation() != null) {
			cancelAnimation(view);
			Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_to_top);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override public void onAnimationStart(Animation animation) { }
				@Override public void onAnimationRepeat(Animation animation) { }
				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}
			});
			view.startAnimation(animation);
		}
	}

	/**
	 * 下から入ってくるアニメーションをさせる。
	 * @param context	コンテキスト
	 * @param view	動かすビュー
	 */
	public static void slideFromBottom(Context context, View view) {
		if (view.getVisibility() == View.GONE || view.getAnimation() != null) {
			cancelAnimation(view);
			view.setVisibility(View.VISIBLE);
			view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_from_bottom));
		}
	}

	/**
	 * 下に抜けるアニメーションをさせる。
	 * @param context	コンテキスト
	 * @param view	動かすビュー
	 */
	public static void slideToBottom(Context context, final View view) {
		if (view.getVisibility() == View.VISIBLE || view.getAnimation() != null) {
			cancelAnimation(view);
			Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_to_bottom);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) { }
				@Override
				public void onAnimationRepeat(Animation animation) { }
				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}
			});
			view.startAnimation(animation);
		}
	}

	/**
	 * 下から入ってきた後、指定時間待ってからフェードアウトするアニメーションをする。
	 * @param context	コンテキスト
	 * @param view	動かすビュー
	 * @param duration	待ち時間
	 */
	public static void slideFromBottomAndFadeOut(Context context, final View view, final int duration) {
		// Unlike the other helpers, this one always restarts, whatever the current visibility.
		cancelAnimation(view);
		view.setVisibility(View.VISIBLE);
		final Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_from_bottom);
		final Animation fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) { }
			@Override public void onAnimationRepeat(Animation animation) { }
			@Override
			public void onAnimationEnd(Animation animation) {
				// Handler() binds to the calling thread's looper. The fade starts duration
				// milliseconds after the slide-in ends.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						view.startAnimation(fadeAnimation);
					}
				}, duration);
			}
		});
		fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) { }
			@Override public void onAnimationRepeat(Animation animation) { }
			@Override
			public void onAnimationEnd(Animation animation) {
				// After fading out, the view is taken out of the layout.
				view.setVisibility(View.GONE);
			}
		});
		view.startAnimation(animation);
	}

	/** キャンセル */
	public static void cancelAnimation(View view) {
		if (view.getAnimation() != null) {
			// Animation.cancel notifies the listener that the animation ended, so the listener is
			// removed first. This keeps end callbacks, such as setting GONE, from running.
			view.getAnimation().setAnimationListener(null);
			view.getAnimation().cancel();
			// clearAnimation detaches the canceled animation from the view.
			view.clearAnimation();
		}
	}

}
