package com.zalrivo.basewidget.convenientbanner;

import com.zalrivo.common.task.Task;
import com.zalrivo.common.task.TaskManager;

/**
 * Runs a {@link BannerLoader} on the task manager's worker thread and shows its pages through
 * the {@link BannerHelper} on the main thread.
 */
public class BannerController {

    private final TaskManager taskManager;
    private final BannerHelper bannerHelper;

    public BannerController(TaskManager taskManager, BannerHelper bannerHelper) {
        this.taskManager = taskManager;
        this.bannerHelper = bannerHelper;
    }

    /**
     * @param loader the page source
     * @param key    names the banner set to show (an empty key is the default set); it only tags
     *               the log of this load
     */
    public void load(final BannerLoader loader, final String key) {
        taskManager.execute(new LoadTask(loader), null, new Task.Callback<BannerLoader.Result>() {
            @Override
            public void onSuccess(BannerLoader.Result result) {
                bannerHelper.setBanners(result.getItems());
            }

            @Override
            public void onFailure(Task.Failure failure) {
                android.util.Log.w("BannerController", "banner load failed, key=" + key);
            }
        });
    }

    private static class LoadTask extends Task<Task.Params, BannerLoader.Result> {

        private final BannerLoader loader;

        LoadTask(BannerLoader loader) {
            this.loader = loader;
        }

        @Override
        protected void process(Task.Params params) {
            final Task.Callback<BannerLoader.Result> callback = getCallback();
            loader.setCallback(new BannerLoader.Request() {
                @Override
                public void onResult(BannerLoader.Result result) {
                    callback.onSuccess(result);
                }
            });
            loader.load(loader.getCallback());
        }
    }
}
