/*
 * Shows the available calendar themes as a vertical list of icon cards and returns the tapped
 * position to the caller. start launches the screen for a result with a scene transition. onCreate
 * sets up the slide transitions and fills ThemeAdapter with the menu styles. The adapter works out
 * a single card size from the first view holder it creates and binds each theme's icon and name. A
 * tap goes through PositionClickListener, which sets the result and closes the screen.
 */
package com.zalrolix.calendar.workflow.pages.changelayout;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.transition.Slide;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.calendar.CalendarConfig;
import app.calendar.binding.SelectThemeBinding;
import app.calendar.binding.ThemeItemBinding;
import app.dispatch2.TaggedCallback;
import app.display.ScreenUtils;
import app.log.AnalyticsEvents;
import app.media.DimensionsRepository;
import app.menu.model.BackgroundStyle;
import app.menu.model.PatternColor;
import transition.TransitionHelper;

import com.zalrolix.calendar.CALActivity;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.fpuk.R;

import java.util.Arrays;
import java.util.List;

public class CALSelectThemeActivity extends CALActivity {
    public static final int DEFAULT_POSITION = 0;
    public SelectThemeBinding binding;

    /**
     * Does nothing if the fragment is detached. The result comes back to the fragment with request
     * code 1014, and the pending transition is replaced with no_animation so only the scene
     * transition plays.
     */
    public static void start(Fragment fragment) {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, CALSelectThemeActivity.class);
        fragment.startActivityForResult(intent, 1014,
                ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());

        activity.overridePendingTransition(R.anim.no_animation, R.anim.no_animation);
    }

    @Override
    public final void onBackPressed() {
        // The pending transition is overridden after super.onBackPressed so leaving the screen
        // also skips the default animation.
        super.onBackPressed();
        this.overridePendingTransition(R.anim.no_animation, R.anim.no_animation);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // requestFeature has to run before super.onCreate and setContentView, because Android
        // rejects window features once content exists. The transitions are therefore set up at the
        // very top.
        Window window = this.getWindow();
        window.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        Slide slideDown = TransitionHelper.createSlideDownAnim();
        Slide slideUp = TransitionHelper.createSlideUpAnim();
        window.setExitTransition(slideDown);
        window.setEnterTransition(slideUp);
        super.onCreate(savedInstanceState);
        binding = SelectThemeBinding.inflate(LayoutInflater.from(this));
        setContentView(binding.rootView);
        this.setmToolbar(R.id.actionbar);
        setTitle(R.string.CAL_TXT_SELECT_THEME);

        binding.themeList.setLayoutManager(new LinearLayoutManager(this));
        // Themes always come from the rectangle calendar menu. A null result becomes an empty
        // array, so the adapter shows an empty list instead of failing.
        BackgroundStyle[] styles = CalendarConfig.getMenuList(IxriTra.IxriTraType.RectangleCalendar);
        if (styles == null) {
            styles = new BackgroundStyle[0];
        }
        ThemeAdapter adapter = new ThemeAdapter(this, Arrays.asList(styles));
        // PositionClickListener casts this listener to TaggedCallback and takes its target as the
        // activity, so the callback must wrap this activity.
        adapter.listener = new TaggedCallback(this, 10);
        binding.themeList.setAdapter(adapter);
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Every item is reported as handled, even when it is not the home button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        super.onOptionsItemSelected(item);
        return true;
    }

    @Override
    public final void onStart() {
        super.onStart();
        AnalyticsEvents.sendAmplitudeEvent("Calendars.SelectTheme.View");
    }

    public static final class ThemeViewHolder extends RecyclerView.ViewHolder {
        public ThemeItemBinding binding;

        public ThemeViewHolder(ThemeItemBinding binding) {
            super(binding.rootView);
            this.binding = binding;
        }
    }

    public static final class ThemeAdapter extends RecyclerView.Adapter {
        public final List<BackgroundStyle> themes;
        public final Context context;
        public Size itemSize;
        public ThemeSelectListener listener;
        public app.imageloading2.DisplayOptions displayOptions;

        public ThemeAdapter(Context context, List<BackgroundStyle> themes) {
            // All icons share one set of display options: placeholder and error drawables, cache
            // use, transform type 3 and RGB_565 bitmaps.
            app.imageloading2.DisplayOptions.Builder bulider = new app.imageloading2.DisplayOptions.Builder();
            bulider.emptyResId = R.drawable.cal_ic_empty;
            bulider.errorResId = R.drawable.cal_ic_error;
            bulider.skipCache = false;
            bulider.transformType = 3;
            bulider.pixelFormat = Bitmap.Config.RGB_565;
            bulider.usePreviousDrawable = true;
            this.displayOptions = new app.imageloading2.DisplayOptions(bulider);
            this.context = context;
            this.themes = themes;
        }

        @Override
        public final int getItemCount() {
            if (themes == null) {
                return 0;
            }
            return themes.size();
        }

        @NonNull
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ThemeItemBinding binding = ThemeItemBinding.inflate(LayoutInflater.from(context));
            // The card size is computed once, from the first holder, and reused for every row. It
            // needs the parent to be laid out already, because it uses parent.getHeight().
            if (itemSize == null) {
                binding.tvThemeName.measure(0, 0);
                int itemHeight = parent.getHeight();
                int spaceHeight = binding.tvThemeName.getMeasuredHeight();
                Size screenSize = ScreenUtils.getScreenSize(context);
                Log.d("CALSelectThemeActivity", "getItemSize: " + screenSize);
                int expectWidth = screenSize.getWidth() - ScreenUtils.dp2px(40) * 2;
                int expectMinWidth = (int) (screenSize.getWidth() * 0.33333334F);
                int padding = ScreenUtils.dp2px(15);
                int szGaps = ScreenUtils.dp2px(8) * 3;
                // Fits three cards plus three title heights, three 8dp gaps and 15dp padding into
                // the parent's height. For example, parent 1800, title 60, gaps 72 and padding 45
                // give (1800 - 297) / 3 = 501.
                int maxItemHeight = (itemHeight - (spaceHeight * 3 + szGaps + padding)) / 3;
                int maxItemWidth = (int) (maxItemHeight / DimensionsRepository.getPhotoScale(BookManager.getInstance().currentBook));
                // The width comes from the height divided by the book's photo scale; at scale
                // 0.75, 501 gives 668. Inside the screen-width bounds it is kept. Outside them,
                // the width becomes the screen width minus 40dp on each side and the height is
                // recomputed as width times scale.
                if (maxItemWidth > expectWidth || maxItemWidth < expectMinWidth) {
                    maxItemWidth = expectWidth;
                    int expectItemheight = (int) (maxItemWidth * DimensionsRepository.getPhotoScale(BookManager.getInstance().currentBook));
                    maxItemHeight = expectItemheight;
                }


                itemSize = new Size(maxItemWidth, maxItemHeight);
            }
            return new ThemeViewHolder(binding);
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ThemeViewHolder themeViewHolder = (ThemeViewHolder) holder;
            // Each list entry must actually be a PatternColor, or this cast throws.
            PatternColor theme = (PatternColor) themes.get(position);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemSize.getWidth(), itemSize.getHeight());
            themeViewHolder.binding.flIcon.setLayoutParams(layoutParams);
            themeViewHolder.binding.flIcon.setForeground(context.getDrawable(R.drawable.cal_page_cover_front_bg));
            String iconUrl = theme.icon;
            ImageView imgView = themeViewHolder.binding.ivThemeIcon;
            // A recycled holder may still show an older icon or animation, so both are cleared
            // before the new load starts.
            if (imgView != null) {
                imgView.clearAnimation();
                imgView.setImageDrawable(null);
            }

            app.imageloading2.ImageLoader.getInstance().displayImageWithOptions(iconUrl, imgView, displayOptions);

            themeViewHolder.binding.tvThemeName.setText(theme.name);

            // Type 0 tells PositionClickListener to treat its target as this adapter.
            themeViewHolder.binding.rootView.setOnClickListener(new PositionClickListener(position, 0, this));

            // Only the first row shows the top spacer.
            if (position == 0) {
                themeViewHolder.binding.spaceTop.setVisibility(View.VISIBLE);
            } else {
                themeViewHolder.binding.spaceTop.setVisibility(View.GONE);
            }

        }

    }

    public interface ThemeSelectListener {
    }
}
