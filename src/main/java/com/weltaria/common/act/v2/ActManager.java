/*
 * Routes Activity lifecycle, key and touch callbacks to whichever page template is current, so one
 * Activity can show a start screen and then a game screen. registerContext binds the Activity and
 * runs init. init loads the StartAct and GameAct template classes by reflection from the app
 * package, and gives each a listener for setting the Activity's content view. The start template's
 * push request runs pushToGameTemplate, which switches the current template and replays creation
 * callbacks on the game template. onCreate must run before that switch, because it stores the
 * bundle the game template is created with.
 */
package com.weltaria.common.act.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.weltaria.common.UserAppHelper;
import com.weltaria.common.act.v2.itf.ActivityLifeCircleInterface;
import com.weltaria.common.act.v2.itf.GamePublicInterface;
import com.weltaria.common.act.v2.itf.NotifyCallListener;
import com.weltaria.common.act.v2.itf.NotifyStateListener;
import com.weltaria.common.act.v2.itf.StartPublicInterface;
import com.weltaria.common.act.v2.template.BaseTemplate;
import com.weltaria.common.act.v2.template.GameTemplate;
import com.weltaria.common.act.v2.template.StartTemplate;

import java.lang.ref.WeakReference;

public class ActManager implements ActivityLifeCircleInterface {
    private static final boolean MERGE_MODE = false; // 合并模式标识

    private Activity mAct;  //活动实例
    private BaseTemplate currentTemplate;   //当前的模板
    private StartTemplate startTemplate;    //启动界面模板
    private GameTemplate gameTemplate;      //游戏模板
    /**
     * Starts true and is cleared when registerGameAct or registerStartAct receives an object that
     * is itself a Context; isStartScene chooses its test from this flag.
     */
    private boolean isMergeMode = true;   //合并模式

    //游戏模板
    private GamePublicInterface gameAct;
    /**
     * Saved in onCreate so pushToGameTemplate can create the game template with the same bundle.
     */
    private Bundle mSavedInstanceState;

    private static ActManager instance;

    /**
     * Held weakly, so getStartTemplate returns null once the registered object has been collected.
     */
    private WeakReference<StartPublicInterface> startAct;

    /**
     * An instance made here has no Activity and no templates; currentTemplate stays null until
     * init runs.
     */
    public static ActManager getInstance() {
        if (instance == null) {
            instance = new ActManager();
        }
        return instance;
    }

    private ActManager() {
    }

    /**
     * Replaces any existing instance with a new one bound to this Activity, so templates,
     * listeners and registered objects from an earlier call are dropped.
     */
    static void registerContext(Activity act) {
        instance = new ActManager();
        instance.mAct = act;
        instance.init();
    }

    private Activity getContext() {
        return mAct;
    }

    /**
     * Class names come from the app package, e.g. package a.b gives a.b.StartAct and a.b.GameAct;
     * if either cannot be loaded or created, the RuntimeException stops setup.
     */
    public void init() {
        String packageName = UserAppHelper.curApp().getPackageName();
        BaseTemplate startTemplate = registerTemplateForClassName(packageName
                + ".StartAct");
        BaseTemplate gameTemplate = registerTemplateForClassName(packageName
                + ".GameAct");
        // These casts throw ClassCastException when a loaded class is a BaseTemplate but not the
        // expected subtype.
        this.startTemplate = (StartTemplate) startTemplate;
        this.gameTemplate = (GameTemplate) gameTemplate;
        if (this.startTemplate == null || this.gameTemplate == null) {
            throw new RuntimeException("Act 页面模板加载异常，请联系平台开发");
        }
        // The start template can set the view and ask to hand over to the game template.
        this.startTemplate.setNotifyState(new NotifyStateListener() {
            @Override
            public void onContentViewSet(int resId) {
                ActManager.this.setContentView(resId);
            }

            @Override
            public void onContentViewSet(View view) {
                ActManager.this.setContentView(view);

            }

            @Override
            public void onStatePush() {
                ActManager.this.pushToGameTemplate();
            }
        });
        // The game template can only set the view; its push request is ignored.
        this.gameTemplate.setNotifyState(new NotifyStateListener() {
            @Override
            public void onContentViewSet(int resId) {
                ActManager.this.setContentView(resId);
            }

            @Override
            public void onContentViewSet(View view) {
                ActManager.this.setContentView(view);
            }

            @Override
            public void onStatePush() {
                //这里不会再跳
            }
        });
        // Lifecycle calls go to the start template first; the game template is only prepared here
        // and created later in pushToGameTemplate.
        currentTemplate = startTemplate;
        this.gameTemplate.preInit();
    }

    /**
     * Returns null instead of throwing when the class is missing, not accessible, not instantiable
     * through a no-argument constructor, or not a BaseTemplate; each case only prints the stack
     * trace.
     */
    BaseTemplate registerTemplateForClassName(String className) {
        Class templateClass = null;
        try {
            templateClass = Class
                    .forName(className);
            return (BaseTemplate) templateClass.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();

        } catch (IllegalAccessException e) {
            e.printStackTrace();

        } catch (InstantiationException e) {
            e.printStackTrace();

        } catch (ClassCastException e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * Acts only while the start template is current, so a second push does nothing. It pauses the
     * start template, makes the game template current, then runs onCreate with the saved bundle,
     * onStart, onResume and a focus gain on it, in that order. The listeners passed in return null
     * and do nothing.
     */
    private void pushToGameTemplate() {
        BaseTemplate template = getCurrentTemplate();
        if (template == startTemplate) {
            currentTemplate.onPause(new NotifyCallListener<Object>() {

                @Override
                public Object onCall() {
                    return null;
                }
            });
            currentTemplate = gameTemplate;
            // From here on, the startTemplate checks in onCreate no longer match, so the game
            // template's pre-create hooks are not called again.
            startTemplate = null;
            currentTemplate.onCreate(mSavedInstanceState,
                    new NotifyCallListener<Object>() {

                        @Override
                        public Object onCall() {
                            return null;
                        }
                    });
            currentTemplate.onStart(new NotifyCallListener<Object>() {

                @Override
                public Object onCall() {
                    return null;
                }
            });
            currentTemplate.onResume(new NotifyCallListener<Object>() {

                @Override
                public Object onCall() {
                    return null;
                }
            });
            currentTemplate.onWindowFocusChanged(true,
                    new NotifyCallListener<Object>() {

                        @Override
                        public Object onCall() {
                            return null;
                        }
                    });
        }
    }

    /**
     * Does nothing when no Activity is bound, as with an instance from getInstance instead of
     * registerContext.
     */
    private void setContentView(int resId) {
        Activity activity = getContext();
        if (activity != null) {
            activity.setContentView(resId);
        }

    }

    private void setContentView(View view) {
        Activity activity = getContext();
        if (activity != null) {
            activity.setContentView(view);
        }
    }

    public Activity getAct() {
        return mAct;
    }

    /**
     * An object that is itself a Context turns merge mode off, and nothing here turns it back on.
     */
    public void registerGameAct(GamePublicInterface gameAct) {
        if (gameAct instanceof Context) {
            this.isMergeMode = false;
        }
        this.gameAct = gameAct;
    }

    /**
     * Same merge-mode rule as registerGameAct; only a weak reference to the object is kept.
     */
    public void registerStartAct(StartPublicInterface startAct) {
        if (startAct instanceof Context) {
            this.isMergeMode = false;
        }
        this.startAct = new WeakReference<>(startAct);
    }

    /**
     * Returns null if nothing was registered or the object has been collected.
     */
    public StartPublicInterface getStartTemplate() {
        if (this.startAct == null) {
            return null;
        }
        return this.startAct.get();
    }

    public GamePublicInterface getGameTemplate() {
        return gameAct;
    }

    public BaseTemplate getCurrentTemplate() {
        return currentTemplate;
    }

    /**
     * True once pushToGameTemplate has switched templates; also true before init, when both fields
     * are null.
     */
    public boolean isGameActExist() {
        return getCurrentTemplate() == gameTemplate;
    }

    @Override
    public Resources getResources(NotifyCallListener<Resources> notifyCallListener) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState,
                         NotifyCallListener<Object> notifyCallListener) {
        mSavedInstanceState = savedInstanceState;
        if (gameTemplate != null) {
            if (getCurrentTemplate() == startTemplate) {
                gameTemplate.preOnCreateBeforeSuper(savedInstanceState);
            }
        }
        getCurrentTemplate()
                .onCreate(savedInstanceState, notifyCallListener);
        if (gameTemplate != null) {
            if (getCurrentTemplate() == startTemplate) {
                gameTemplate.preOnCreate(savedInstanceState);
            }
        }
    }

    /**
     * This and the following callbacks pass their arguments unchanged to the current template, so
     * init must have run first or currentTemplate is null.
     */
    @Override
    public void onStart(NotifyCallListener<Object> notifyCallListener) {
        getCurrentTemplate().onStart(notifyCallListener);

    }

    @Override
    public void onResume(NotifyCallListener<Object> notifyCallListener) {
        getCurrentTemplate().onResume(notifyCallListener);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus,
                                     NotifyCallListener<Object> notifyCallListener) {
        getCurrentTemplate().onWindowFocusChanged(hasFocus, notifyCallListener);

    }

    @Override
    public void onPause(NotifyCallListener<Object> notifyCallListener) {
        getCurrentTemplate().onPause(notifyCallListener);
    }

    @Override
    public void onStop(NotifyCallListener<Object> notifyCallListener) {
        getCurrentTemplate().onStop(notifyCallListener);

    }

    @Override
    public void onDestroy(NotifyCallListener<Object> notifyCallListener) {
        getCurrentTemplate().onDestroy(notifyCallListener);

    }

    @Override
    public void onBackPressed(NotifyCallListener<Object> notifyCallListener) {
        getCurrentTemplate().onBackPressed(notifyCallListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState,
                                    NotifyCallListener<Object> notifyCallListener) {
        getCurrentTemplate().onSaveInstanceState(outState, notifyCallListener);

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState,
                                       NotifyCallListener<Object> notifyCallListener) {
        getCurrentTemplate().onRestoreInstanceState(savedInstanceState,
                notifyCallListener);

    }

    @Override
    public void onNewIntent(Intent intent,
                            NotifyCallListener<Object> notifyCallListener) {
        getCurrentTemplate().onNewIntent(intent, notifyCallListener);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data,
                                 NotifyCallListener<Object> notifyCallListener) {
        getCurrentTemplate().onActivityResult(requestCode, resultCode, data,
                notifyCallListener);

    }

    /**
     * The template's return value is passed straight back, so the template decides whether the
     * event counts as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event,
                                NotifyCallListener<Boolean> notifyCallListener) {
        return getCurrentTemplate().onTouchEvent(event, notifyCallListener);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event,
                                      NotifyCallListener<Boolean> notifyCallListener) {
        return getCurrentTemplate().dispatchTouchEvent(event,
                notifyCallListener);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event,
                                    NotifyCallListener<Boolean> notifyCallListener) {
        return getCurrentTemplate().dispatchKeyEvent(event, notifyCallListener);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults,
                                           NotifyCallListener<Object> notifyCallListener) {
        getCurrentTemplate().onRequestPermissionsResult(requestCode,
                permissions, grantResults, notifyCallListener);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig,
                                       NotifyCallListener<Object> notifyCallListener) {
        getCurrentTemplate().onConfigurationChanged(newConfig,
                notifyCallListener);

    }

    @Override
    public void onRestart(NotifyCallListener<Object> notifyCallListener) {
        getCurrentTemplate().onRestart(notifyCallListener);

    }

    @Override
    public void onLowMemory(NotifyCallListener<Object> notifyCallListener) {
        getCurrentTemplate().onLowMemory(notifyCallListener);

    }

    @Override
    public void onTrimMemory(int level,
                             NotifyCallListener<Object> notifyCallListener) {
        getCurrentTemplate().onTrimMemory(level, notifyCallListener);

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event,
                           NotifyCallListener<Boolean> notifyCallListener) {
        return getCurrentTemplate().onKeyUp(keyCode, event, notifyCallListener);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event,
                             NotifyCallListener<Boolean> notifyCallListener) {
        return getCurrentTemplate().onKeyDown(keyCode, event,
                notifyCallListener);

    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event,
                                        NotifyCallListener<Boolean> notifyCallListener) {
        return getCurrentTemplate().onGenericMotionEvent(event,
                notifyCallListener);
    }

    /**
     * In merge mode the current template is compared with the registered start object; otherwise
     * the scene counts as the start scene until a game object is registered.
     */
    public boolean isStartScene() {
        if (this.isMergeMode) {
            return getCurrentTemplate() == getStartTemplate();
        } else {
            return getGameTemplate() == null;
        }
    }
}
