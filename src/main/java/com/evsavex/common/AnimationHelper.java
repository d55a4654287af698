/*
 * Loads XML animations onto views, as property animators or as tween animations, and runs a
 * pausable, endless rotation of one view. The rotation's animator, last angle, elapsed time and
 * cancel flag are fields shared by the start and clear methods and the animator's listeners.
 * Calling startRoatePlayCoverAnimation with isPaused false starts or resumes the rotation, and
 * true cancels it. clearPlayCoverAnimation ends it so that the next start builds a new animator.
 */
package com.evsavex.common;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorInflater;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class AnimationHelper {
	Context context;

	public AnimationHelper(Context c){
		context = c;
	}

	public void startPropertyAnimation(View view,int xmlAnimResId){
		Animator scaleAnimator = AnimatorInflater.loadAnimator(context, xmlAnimResId);
		scaleAnimator.setTarget(view);
		scaleAnimator.start();
	}

	public void startPropertyAnimation(View view,int xmlAnimResId,Animator.AnimatorListener listener){
		Animator scaleAnimator = AnimatorInflater.loadAnimator(context, xmlAnimResId);
		scaleAnimator.setTarget(view);
		scaleAnimator.start();
		scaleAnimator.addListener(listener);
	}


	public void startTweenAnimation(View view,int xmlAnimResId){
		Animation animation=AnimationUtils.loadAnimation(context, xmlAnimResId);    
		view.startAnimation(animation);      
	}

	public void startTweenAnimation(View view,int xmlAnimResId,Animation.AnimationListener listener){
		Animation animation=AnimationUtils.loadAnimation(context, xmlAnimResId);    
		view.startAnimation(animation);  
		animation.setAnimationListener(listener);
	}


	/**
	 * Last rotation angle in degrees seen by the update listener; a resume starts from here.
	 */
	private float angels = 0;
	/**
	 * Play time in ms at the last update, used to shorten the resumed run.
	 */
	private long currentTime = 0;
	/**
	 * When true, onAnimationEnd does not restart the rotation; each start resets it to false.
	 */
	private boolean isCanced = false;
	private ObjectAnimator anim;
	private long playCoverDuration = 25000;

	/**
	 * isCanced is set before end() because end() fires onAnimationEnd, which would otherwise
	 * restart the rotation; nulling anim makes the next start create a fresh animator.
	 */
	public void clearPlayCoverAnimation(){
		if(anim != null){
			isCanced = true;
			anim.end();
			anim = null;
		}
	}

	public void startRoatePlayCoverAnimation(View v,boolean isPaused){
		if(AppConfig.DEBUG)
			Log.e("startRoatePlayCoverAnimation", "旋转用户头像");

		// cancel() fires onAnimationCancel, which sets isCanced, before onAnimationEnd, so the
		// rotation stays stopped at its current angle.
		if (isPaused) {
			if (anim != null) {
				anim.cancel();
			}
		} else {
			if (anim != null) {
				if(!anim.isRunning()){
					anim.setTarget(v);
					// Plays only the rest of the turn at the same speed: paused 10000 ms into a
					// 25000 ms turn, at 144 degrees, it runs from 144 to 360 over 15000 ms.
					anim.setFloatValues(angels, 360.0f);
					anim.setRepeatCount(0);
					anim.setDuration(anim.getDuration() - currentTime);
					anim.start();
				}

			} else {
				// One linear turn from 0 to 360 degrees every 25000 ms, restarting forever.
				anim = ObjectAnimator.ofFloat(v, "rotation",

				0.0f, 360.0f);
				anim.setDuration(playCoverDuration);
				anim.setRepeatCount(ValueAnimator.INFINITE);
				anim.setRepeatMode(ValueAnimator.RESTART);
				anim.setInterpolator(new LinearInterpolator());
				anim.start();
				anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						currentTime = animation.getCurrentPlayTime();
						angels = Float.parseFloat(animation
								.getAnimatedValue().toString());
					}
				});
				anim.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {
						isCanced = false;
					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// Reached without a cancel when a resumed partial turn completes; the
						// endless 0 to 360 rotation with the normal duration is then restored.
						if (!isCanced) {
							// 这里是因为 当调用anime.end ()会调用 anime的监听器的onAnimationEnd函数
							anim.setFloatValues(0.0f, 360.0f);
							anim.setRepeatCount(ValueAnimator.INFINITE);
							anim.setDuration(playCoverDuration);
							anim.start();
						}
					}

					@Override
					public void onAnimationCancel(Animator animation) {
						isCanced = true;
					}

				});

			}
		}

	}

}
