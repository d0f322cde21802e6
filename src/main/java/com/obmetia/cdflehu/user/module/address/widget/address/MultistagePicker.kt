/*
 * Builds its whole view in code: a header with cancel, title and confirm, a scrolling row of tabs,
 * a divider and a RecyclerView of options. The shared state is selectedOptions, keyed by stage
 * key, plus currentStage and currentOptions. Every stage change goes through showStage, which
 * reloads the options from the data provider using the choices made so far and then redraws the
 * list and the tabs. Tapping an option either opens the next stage, when that stage has options,
 * or ends the pick. onPickCompleted then fires at once, or only on a confirm tap once every stage
 * with options has a choice when the confirm button is shown.
 */
package com.obmetia.cdflehu.user.module.address.widget.address

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.bean.AddressItem
import com.obmetia.cdflehu.base.util.dp
import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.module.address.widget.address.internal.OptionVH
import com.obmetia.cdflehu.user.module.address.widget.address.internal.PickerInterface
import com.obmetia.cdflehu.user.module.address.widget.address.internal.scrollToPositionAtTop
import com.obmetia.cdflehu.user.module.address.widget.address.provider.MultistagePickerDataProvider

/**
 * Picker that walks the stages of a [MultistagePickerDataProvider] one list at a time (e.g. province, city, area).
 */
class MultistagePicker(private val context: Context, private val dataProvider: MultistagePickerDataProvider) :
    PickerInterface {

    /**
     * Read once at construction; the order of these keys defines the stage indices used by
     * currentStage, the tabs and setDataList.
     */
    private val stageKeys: List<String> = dataProvider.stageKeys()

    /** Chosen option per stage key, in stage order; a stage is only present once chosen. */
    private val selectedOptions = LinkedHashMap<String, String>()

    /**
     * showStage clamps currentStage into the range of stageKeys, and it stays 0 when there are no
     * stages.
     */
    private var currentStage = 0
    /**
     * This is the list the adapter draws; showStage replaces it and notifies the adapter, so it
     * must not change without a redraw.
     */
    private var currentOptions: List<String> = emptyList()

    private var onPickClose: (() -> Unit)? = null
    private var onPickCompleted: ((Map<String, String>) -> Unit)? = null

    private val root = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
    private val titleView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        setTextColor(Color.parseColor("#333333"))
        gravity = Gravity.CENTER
        text = "请选择所在地区"
    }
    private val closeView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        setTextColor(Color.parseColor("#999999"))
        text = "取消"
        setPadding(16.dp, 0, 16.dp, 0)
        gravity = Gravity.CENTER
    }
    private val confirmView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        setTextColor(ContextCompat.getColor(context, R.color.color_db322e))
        text = "确定"
        setPadding(16.dp, 0, 16.dp, 0)
        gravity = Gravity.CENTER
        // Hidden by default, so the last choice completes the pick by itself unless
        // showConfirmButton(true) is called.
        visibility = View.GONE
    }
    private val tabsLayout = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        setPadding(8.dp, 0, 8.dp, 0)
    }
    private val recyclerView = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context)
    }

    private val optionAdapter = object : RecyclerView.Adapter<OptionVH>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionVH {
            val textView = TextView(parent.context).apply {
                id = R.id.optionText
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                gravity = Gravity.CENTER_VERTICAL
                setPadding(16.dp, 0, 16.dp, 0)
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 44.dp)
            }
            return OptionVH(textView)
        }

        override fun getItemCount(): Int = currentOptions.size

        override fun onBindViewHolder(holder: OptionVH, position: Int) {
            val option = currentOptions[position]
            // A row is highlighted when it equals the choice stored for the stage now on screen.
            val chosen = selectedOptions[stageKeys[currentStage]] == option
            holder.textView.text = option
            holder.textView.setTextColor(
                if (chosen) ContextCompat.getColor(context, R.color.color_db322e) else Color.parseColor("#333333")
            )
            holder.itemView.setOnClickListener {
                // The position is read at tap time, not captured at bind time, so the tap maps to
                // the row's current place; NO_POSITION means the row is being removed and the tap
                // is ignored.
                val pos = holder.bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) onOptionClicked(currentOptions[pos])
            }
        }
    }

    init {
        val header = FrameLayout(context).apply {
            addView(titleView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50.dp))
            addView(closeView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 50.dp, Gravity.START))
            addView(confirmView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 50.dp, Gravity.END))
        }
        root.addView(header, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50.dp))
        val tabsScroll = HorizontalScrollView(context).apply {
            isHorizontalScrollBarEnabled = false
            addView(tabsLayout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 40.dp))
        }
        root.addView(tabsScroll, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40.dp))
        root.addView(View(context).apply { setBackgroundColor(Color.parseColor("#EEEEEE")) },
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1))
        recyclerView.adapter = optionAdapter
        // A height of 0 with weight 1 lets the list take whatever height is left below the header,
        // tabs and divider.
        root.addView(recyclerView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))

        closeView.setOnClickListener { onPickClose?.invoke() }
        confirmView.setOnClickListener {
            // A tap does nothing while a stage with options still lacks a choice, and the listener
            // gets a copy, so later picks cannot change the map it holds.
            if (isComplete()) onPickCompleted?.invoke(LinkedHashMap(selectedOptions))
        }
        // Loads the first stage's options with no choices yet.
        showStage(0)
    }

    fun getView(): View = root

    override fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    override fun showConfirmButton(shown: Boolean) {
        confirmView.visibility = if (shown) View.VISIBLE else View.GONE
    }

    override fun setOnPickCloseListener(l: () -> Unit) {
        onPickClose = l
    }

    override fun setOnPickCompletedListener(l: (Map<String, String>) -> Unit) {
        onPickCompleted = l
    }

    /**
     * Preselects the region of the default address in [data] (or of the first one when none is default).
     */
    override fun setDataList(data: List<AddressItem>) {
        // Prefers the default address and otherwise takes the first; an empty list returns without
        // touching the current choices.
        val item = data.firstOrNull { it.isDefault == true } ?: data.firstOrNull() ?: return
        // Names are matched to stage keys by index. Null or empty names are skipped, and
        // setPreselectedOptions then stops at that gap.
        val options = listOf(item.provinceName, item.cityName, item.areaName)
        val preselected = LinkedHashMap<String, String>()
        stageKeys.forEachIndexed { index, key ->
            options.getOrNull(index)?.takeIf { it.isNotEmpty() }?.let { preselected[key] = it }
        }
        setPreselectedOptions(preselected)
    }

    /**
     * Selects the given option for each stage in order, stopping at the first stage whose list lacks it,
     * and opens the stage after the last one selected (or the last stage when all are set).
     */
    override fun setPreselectedOptions(selectedOptions: Map<String, String>) {
        // Earlier choices are cleared first, and each stage's list below is fetched with only the
        // choices already accepted above it.
        this.selectedOptions.clear()
        var stage = 0
        for ((index, key) in stageKeys.withIndex()) {
            // For example, a map with a province and an area but no city stops here at the city,
            // so only the province is kept.
            val option = selectedOptions[key] ?: break
            val options = dataProvider.stageData(key, this.selectedOptions).orEmpty()
            // An option missing from its stage's list also stops the walk, so later stages stay
            // unchosen.
            if (!options.contains(option)) break
            this.selectedOptions[key] = option
            stage = index
        }
        // When some but not all stages are set and the next stage has options, that stage opens so
        // the user can go on. With province and city set out of three stages and areas available,
        // stage 2 opens; with nothing set, stage 0 opens.
        if (this.selectedOptions.size in 1 until stageKeys.size &&
            !dataProvider.stageData(stageKeys[this.selectedOptions.size], this.selectedOptions).isNullOrEmpty()
        ) {
            stage = this.selectedOptions.size
        }
        showStage(stage)
    }

    private fun onOptionClicked(option: String) {
        val key = stageKeys[currentStage]
        // Choosing again at an earlier stage drops every choice below it.
        stageKeys.drop(currentStage).forEach { selectedOptions.remove(it) }
        // The new choice for this stage is stored after the clearing loop, so only stages below it
        // end up empty.
        selectedOptions[key] = option
        val next = currentStage + 1
        // The next stage opens only if it exists and has options; otherwise this choice is the end
        // of the pick.
        if (next < stageKeys.size && !dataProvider.stageData(stageKeys[next], selectedOptions).isNullOrEmpty()) {
            showStage(next)
        } else {
            // Redraws the same stage so the new choice is highlighted and its tab shows the chosen
            // text.
            showStage(currentStage)
            // Without a confirm button, the last choice completes the pick at once.
            if (confirmView.visibility != View.VISIBLE) {
                onPickCompleted?.invoke(LinkedHashMap(selectedOptions))
            }
        }
    }

    /** Complete when every stage that has options has a choice. */
    private fun isComplete(): Boolean {
        // The first stage without a choice decides the result: it is complete only when that stage
        // has no options, such as a city with no areas. Stages after it are not checked.
        for (key in stageKeys) {
            if (selectedOptions.containsKey(key)) continue
            return dataProvider.stageData(key, selectedOptions).isNullOrEmpty()
        }
        return true
    }

    private fun showStage(stage: Int) {
        if (stageKeys.isEmpty()) return
        // The clamp keeps a stage index from setPreselectedOptions or a tab inside the list of
        // stages.
        currentStage = stage.coerceIn(0, stageKeys.size - 1)
        // The provider gets all current choices, including any at later stages.
        currentOptions = dataProvider.stageData(stageKeys[currentStage], selectedOptions).orEmpty()
        optionAdapter.notifyDataSetChanged()
        updateTabs()
        // With no choice for this stage, indexOf gets null and returns -1, so the list scrolls
        // back to its top.
        val chosenIndex = currentOptions.indexOf(selectedOptions[stageKeys[currentStage]])
        if (chosenIndex >= 0) {
            // The scroll is posted so that it runs after the list has laid out the new options.
            recyclerView.post { recyclerView.scrollToPositionAtTop(chosenIndex) }
        } else {
            recyclerView.scrollToPosition(0)
        }
    }

    /** One tab per chosen stage plus the current one; a tab shows its choice or the stage's prompt. */
    private fun updateTabs() {
        tabsLayout.removeAllViews()
        // A tab is drawn for every chosen stage even when an earlier one is open. For example,
        // with currentStage 0 and three choices, tabs 0 to 2 show; the count is capped at the last
        // stage index.
        val lastTab = maxOf(currentStage, selectedOptions.size - 1).coerceAtMost(stageKeys.size - 1)
        for (index in 0..lastTab) {
            val key = stageKeys[index]
            val tab = TextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                gravity = Gravity.CENTER
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                setPadding(8.dp, 0, 8.dp, 0)
                // A stage without a choice shows the provider's prompt text for that stage.
                text = selectedOptions[key] ?: dataProvider.stageTabText(key)
                setTextColor(
                    if (index == currentStage) ContextCompat.getColor(context, R.color.color_db322e)
                    else Color.parseColor("#333333")
                )
                // Tapping a tab only reopens that stage; the choices below it are cleared only
                // once a new option is picked there.
                setOnClickListener { showStage(index) }
            }
            tabsLayout.addView(tab, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }
}
