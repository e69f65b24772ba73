/*
 * Hosts a screen where the user types a prompt, asks ChatRepository for generated message text,
 * browses the results in a horizontally snapping list and sends the selected text back through
 * onTextSelected when confirm is tapped. onCreate unwraps the arguments and registers a state
 * listener on responseHandler, onCreateView binds every lateinit view and the adapter, and
 * onViewCreated then loads the stored options. A request runs through submitInput,
 * requestChatMessage and responseHandler, whose state codes lock the controls, insert a
 * placeholder card and later swap in the answer. The adapter's items and selectedMessage,
 * lastInputText and disposables are shared by these paths.
 */
package com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper

import com.bumptech.glide.Glide
import com.alnoro.wrenda.commonlibrary.tools.network.WebUtils
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.fplib.workflow.selectphoto.common.ItemClickSupport
import com.zalrolix.fpuk.R
import com.zalrolix.screens.MDBaseEditTextFragment
import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.chatgpt.domain.repository.ChatGTPNetException

import aimessage.AnimationStateListener
import aimessage.EditorActionListener
import aimessage.InputTextWatcher
import aimessage.MessageAdapter
import aimessage.RecyclerScrollListener
import aimessage.RefreshOptionsAction
import aimessage.RequestHolder
import aimessage.SendMessageAction
import aimessage.ShowLoadingLambda
import aimessage.SpacingItemDecoration
import aimessage.async
import app.chatgpt4.ChatGPTMessageResponse
import app.chatgpt4.PromptExampleMap
import app.core3.AppState
import app.chatgpt2.ChatGPTMessage
import app.chatgpt2.GetChatGPTMessageReq
import app.display.ScreenUtils
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import app.log.Logger
import org.parceler.Parcels
import app.chatgpt3.ChatRepository
import app.chatgpt3.async as repoAsync
import app.designer.AppSettings
import app.tips.TipState

import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * onTextSelected receives the message text of the adapter's selected item when the confirm button
 * is tapped and defaults to a no-op; newInstance passes it in while the screen arguments travel in
 * the Bundle under the key fragment_argument.
 */
@SuppressLint("UseCompatLoadingForDrawables")
class AIMessageFragment(val onTextSelected: (String) -> Unit = {}) : MDBaseEditTextFragment() {

    // Filled in onCreate from the Bundle; loadTextOptions and requestChatMessage run inside
    // messageArguments?.let and ?.run, so both do nothing while it is null.
    var messageArguments: AIMessageArguments? = null
    private lateinit var textOptionRecyclerView: RecyclerView
    // setRecyclerViewScroll sets its scrollDisabled flag to the inverse of its argument: the
    // request-started state freezes the list and the failure state frees it.
    lateinit var disableScrollLayoutManager: DisableScrollLayoutManager
    private lateinit var emptyTextView: TextView
    // Enabled and disabled by the request states, and shown together with confirmDescTextView only
    // while the adapter holds at least one item, through setConfirmVisible.
    lateinit var confirmTextView: TextView
    private lateinit var confirmDescTextView: TextView

    private lateinit var listTitleTextView: TextView

    // Clickable row that runs realGetMessage; the request-started state disables it, and the
    // answer, the failure state and the request's error handler enable it again.
    lateinit var getAnotherMsgLinearLayout: View

    private lateinit var getAnotherMsgTextView: TextView

    // Title above the input; refreshTextOptionData and shakeInputTitleView switch its text between
    // the first and the second prompt title.
    private lateinit var inputTitleTextView: TypeWriterTextView
    lateinit var inputDescTextView: TypeWriterTextView
    // Holds the prompt; the snap helper overwrites it with the snapped item's prompt, and
    // submitInput reads it trimmed.
    lateinit var inputEditText: EditText

    private lateinit var inputTitleRelativeLayout: RelativeLayout

    // Bound last in onCreateView; the responseHandler states start, cancel and hide its animations
    // and loading view.
    lateinit var animWrapper: ChatGPTAnimWrapperView

    // Its items list is edited directly by this fragment, followed by manual notify calls;
    // addMessage puts new entries at index 0, and selectedMessage marks the item the confirm
    // button returns.
    lateinit var aiMessageTextOptionAdapter: MessageAdapter

    // Prompt examples from TipState; only the first entry's prompt is used, as the input hint on
    // the first load.
    private var hintList: List<PromptExampleMap>? = null

    // Prompt of the last request whose observable emitted a value; onGetAIMessageSuccess stores it
    // as the prompt of the message it builds.
    private var lastInputText: String? = null

    // Created once on first access; the same Drawable instance is shown by the close button and at
    // the input's right edge.
    private val clearIcon by lazy { resources.getDrawable(R.drawable.ic_aimessage_input_del, null) }

    // Turns the wand animation and the network call into integer states delivered to the listener
    // set in onCreate; requestChatMessage feeds it through startFirst and startRequest.
    private val responseHandler: RequestHolder<ChatGPTMessageResponse> = RequestHolder()

    // Collects the repository and request subscriptions; onDestroyView clears it so results stop
    // arriving once the view is gone.
    private val disposables = CompositeDisposable()

    // Snaps one card per fling and treats the snap target, taken modulo the item count, as the
    // chosen message: it updates the counter title, copies that item's prompt into the input and
    // marks it selected. Example: with 4 items and a target of 9, item 9 % 4 = 1 is chosen and the
    // title reads Message 2 of 4.
    private val snapHelper = object : PagerSnapHelper() {
        @SuppressLint("NotifyDataSetChanged")
        override fun findTargetSnapPosition(
            layoutManager: RecyclerView.LayoutManager,
            velocityX: Int,
            velocityY: Int
        ): Int {
            val position = super.findTargetSnapPosition(layoutManager, velocityX, velocityY)
            // The modulo needs a non-zero count; with an empty list only the snap position is
            // returned.
            if (aiMessageTextOptionAdapter.itemCount > 0) {
                val target = position % aiMessageTextOptionAdapter.itemCount
                updateListTitle(target)
                // Example: a target of RecyclerView.NO_POSITION (-1) gives -1 % 4 = -1, so
                // getOrNull yields null, the title was hidden above, and the input is set to null
                // text, which empties it.
                val selectedTemplate = aiMessageTextOptionAdapter.items.getOrNull(target)
                inputEditText.setText(selectedTemplate?.prompt)
                aiMessageTextOptionAdapter.selectedMessage = selectedTemplate
                aiMessageTextOptionAdapter.notifyDataSetChanged()
            }
            return super.findTargetSnapPosition(layoutManager, velocityX, velocityY)
        }
    }

    // Centers the item at position by scrolling with an offset of half the width left over beside
    // its card. The width comes from that item's view, else from the first visible view, else 0.
    // Example: a 1080 px list and an 800 px card give (1080 - 800) / 2 = 140 px. A card wider than
    // the list gives a negative offset, replaced with Int.MIN_VALUE, the value LinearLayoutManager
    // treats as no offset.
    private fun scrollToCenter(recyclerView: RecyclerView, position: Int) {
        // Returns without scrolling only when no layout manager is set.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager? ?: return
        var selectedView = layoutManager.findViewByPosition(position)
        if (selectedView == null) {
            selectedView = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition())
        }
        val selectedWidth = selectedView?.width ?: 0
        val scrollOffset = (recyclerView.width - selectedWidth) / 2
        layoutManager.scrollToPositionWithOffset(
            position,
            if (scrollOffset < 0) Int.MIN_VALUE else scrollOffset
        )
    }

    // Puts the adapter's placeholderMessage at index 0 as a new item; the request-started state
    // calls this so a card occupies the slot until addMessage replaces it with the answer.
    fun addBlankItem() {
        addMessage(aiMessageTextOptionAdapter.placeholderMessage, true)
    }

    fun clearInputText() {
        inputEditText.setText("")
    }

    // Builds a message from the first entry of magicMessages and the thread key, each turning into
    // empty text when missing, plus the current time, and hands it to addMessage as a replacement,
    // so it takes the placeholder's place and becomes the selected item.
    fun onGetAIMessageSuccess(response: ChatGPTMessageResponse?) {
        val text = response?.magicMessages?.getOrNull(0)
        val threadKey = response?.threadKey
        addMessage(
            ChatGPTMessage(
                threadKey.orEmpty(),
                "",
                lastInputText.orEmpty(),
                text.orEmpty(),
                Date()
            ), false
        )
    }

    // Called from the get-another row; runs the submit path, then scrolls back to index 0, where
    // the placeholder and the answer are inserted.
    fun realGetMessage() {
        submitInput()
        scrollToCenter(textOptionRecyclerView, 0)
        if (inputEditText.text.toString().trim().isNotEmpty()) {
            // no extra handling for either button label
            if (getAnotherMsgTextView.text == (TipState.tipHelper?.btnGetTheMessage
                    ?: resources.getString(R.string.aimessage_text_get_the_message))
            ) {
            } else if (getAnotherMsgTextView.text == (TipState.tipHelper?.btnGetAnotherMessage
                    ?: resources.getString(R.string.aimessage_text_get_another_message))
            ) {
            }
        }
    }

    // Shows clearIcon in the input's right drawable slot only when the trimmed text is non-empty;
    // the input's touch listener reads that same slot to detect taps on the icon.
    fun refreshClearButtonState(editable: Editable?) {
        val isEmpty = TextUtils.isEmpty(editable.toString().trim())
        inputEditText.setCompoundDrawablesWithIntrinsicBounds(
            null, null, if (isEmpty) null else clearIcon, null
        )
    }

    // Replaces the whole list with the given messages, marks selected, and finds its index by
    // comparing message text. A match is centered; without one a non-empty list goes to the start.
    // Then the empty text, confirm controls, button label, and the first or second title and
    // description are chosen by whether any item remains. A null list is handled like an empty
    // one.
    fun refreshTextOptionData(list: List<ChatGPTMessage?>?, selected: ChatGPTMessage?) {
        aiMessageTextOptionAdapter.selectedMessage = selected
        aiMessageTextOptionAdapter.items.clear()
        aiMessageTextOptionAdapter.items.addAll(list ?: emptyList())
        aiMessageTextOptionAdapter.notifyDataSetChanged()
        // Example: a selected text equal to the third entry's gives index 2 and the title Message
        // 3 of N; no match or a null list gives -1, which hides the title.
        val selectedIndex = list?.indexOfFirst { TextUtils.equals(it?.message, selected?.message) } ?: -1
        updateListTitle(selectedIndex)
        if (selectedIndex > -1) {
            scrollToCenter(textOptionRecyclerView, selectedIndex)
        } else if (!list.isNullOrEmpty()) {
            textOptionRecyclerView.scrollToPosition(0)
        }
        emptyTextView.visibility = if (list.isNullOrEmpty()) View.VISIBLE else View.GONE
        setConfirmVisible(aiMessageTextOptionAdapter.itemCount > 0)
        updateGetAnotherText(aiMessageTextOptionAdapter.itemCount > 0)
        val noMessages = aiMessageTextOptionAdapter.itemCount == 0
        inputTitleTextView.getTextView().text = if (noMessages)
            TipState.tipHelper?.promptInputTitle
                ?: resources.getString(R.string.aimessage_input_title)
        else
            TipState.tipHelper?.promptInputTitleSecond
                ?: resources.getString(R.string.aimessage_input_title_second)
        inputTitleTextView.getTextView().compoundDrawablePadding = ScreenUtils.dp2px(5.0f)
        // The description strings are HTML and are parsed in legacy mode before display.
        inputDescTextView.getTextView().text = Html.fromHtml(
            if (noMessages)
                TipState.tipHelper?.inputDescriptionHtml
                    ?: resources.getString(R.string.aimessage_input_desc)
            else
                TipState.tipHelper?.inputDescriptionSecondHtml
                    ?: resources.getString(R.string.aimessage_input_desc_second),
            Html.FROM_HTML_MODE_LEGACY
        )
    }

    // Removes the placeholder wherever it sits; the failure state calls this to drop the card
    // added when the request started.
    fun removeBlankItem() {
        val index = aiMessageTextOptionAdapter.items.indexOf(aiMessageTextOptionAdapter.placeholderMessage)
        if (index != -1) {
            aiMessageTextOptionAdapter.items.removeAt(index)
        }
        aiMessageTextOptionAdapter.notifyItemRemoved(index)
    }

    fun setRecyclerViewScroll(enable: Boolean) {
        disableScrollLayoutManager.scrollDisabled = !enable
    }

    // When shake is true, resets the title to the second prompt title, retypes it with the
    // typewriter animation at TipState's interval (100 ms by default) and shakes the title row;
    // the description's height stays pinned until the retype finishes.
    fun shakeInputTitleView(shake: Boolean) {
        if (shake) {
            inputTitleTextView.getTextView().text = TipState.tipHelper?.promptInputTitleSecond
                ?: resources.getString(R.string.aimessage_input_title_second)
            inputTitleTextView.showTextWithTypeWriterAnim(
                inputTitleTextView.getTextView().text,
                TipState.tipHelper?.messageAnimationInterval ?: 100L
            ) {
                // Once the title is retyped, the description may size itself again.
                inputDescTextView.updateLayoutParams { height = ViewGroup.LayoutParams.WRAP_CONTENT }
            }
            // measuredHeight is 0 before the view has been measured, and pinning a height of 0
            // would collapse the description, so pinning is skipped then.
            val descHeight = inputDescTextView.measuredHeight
            if (descHeight != 0) {
                // pin the description to its current height
                inputDescTextView.updateLayoutParams { height = descHeight }
            }
            ScreenUtils.shakeTheMessage(context, inputTitleRelativeLayout, 20, 500L)
        }
    }

    // Sets SOFT_INPUT_ADJUST_NOTHING so the keyboard overlays the window instead of resizing it,
    // reads the screen arguments and prompt examples, and wires the request state listener. That
    // listener touches views bound in onCreateView, so states must only arrive after the view
    // exists.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (context as Activity).window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        // Reads back the value newInstance wrapped under fragment_argument.
        messageArguments = Parcels.unwrap(arguments?.getParcelable("fragment_argument"))
        hintList = TipState.tipHelper?.promptExampleMap

        responseHandler.listener = object : RequestHolder.StateListener<ChatGPTMessageResponse> {
            override fun onStateChanged(state: Int, response: ChatGPTMessageResponse?) {
                when (state) {
                    // request started: show the placeholder item and lock the controls
                    0 -> {
                        addBlankItem()
                        getAnotherMsgLinearLayout.isEnabled = false
                        updateGetAnotherColor(false)
                        setRecyclerViewScroll(false)
                        confirmTextView.isEnabled = false
                        inputEditText.isEnabled = false
                        aiMessageTextOptionAdapter.animating = false
                    }
                    // waiting for the answer
                    2 -> {
                        // ShowLoadingLambda runs once the 300 ms timer fires; the subscription is
                        // kept on animWrapper.
                        animWrapper.startAnimations()
                        animWrapper.subscription =
                            Observable.timer(300L, TimeUnit.MILLISECONDS).async()
                                .subscribe(ShowLoadingLambda(animWrapper))
                    }
                    // answer received
                    3 -> {
                        getAnotherMsgLinearLayout.isEnabled = true
                        updateGetAnotherColor(true)
                        confirmTextView.isEnabled = true
                        inputEditText.isEnabled = true
                        aiMessageTextOptionAdapter.animating = true
                        animWrapper.hideLoading()
                        animWrapper.startAnimations()
                        if (response != null) {
                            // Swaps the placeholder for the answer and makes it the selected item.
                            onGetAIMessageSuccess(response)
                        }
                    }
                    // request failed: drop the placeholder, stop the animations and unlock the controls
                    -1 -> {
                        removeBlankItem()
                        // With the placeholder gone, the counter title is reset to the first item.
                        updateListTitle(0)
                        animWrapper.wandLottie.cancelAnimation()
                        animWrapper.wandLottie.visibility = View.INVISIBLE
                        animWrapper.animatedViews.forEach {
                            it.cancelAnimation()
                            it.visibility = View.INVISIBLE
                        }
                        animWrapper.hideLoading()
                        getAnotherMsgLinearLayout.isEnabled = true
                        updateGetAnotherColor(true)
                        setRecyclerViewScroll(true)
                        confirmTextView.isEnabled = true
                        inputEditText.isEnabled = true
                        aiMessageTextOptionAdapter.animating = true
                    }
                }
            }
        }
    }

    // Binds every view and applies fonts, sizes, colors, texts taken from TipState.tipHelper with
    // string-resource fallbacks, and listeners. Every lateinit view is assigned here, so no method
    // that touches a view may run before this.
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.md_fragment_aimessage, container, false)
        val bannerImageView = view.findViewById<ImageView>(R.id.aiMessageBannerImageView)

        MDResourceHelper.getInstance()
            .loadImage(TipState.tipHelper?.bannerImageUrl, bannerImageView, null)

        // Shows the same clear icon and acts like the back button.
        view.findViewById<ImageView>(R.id.closeImageView).apply {
            setImageDrawable(clearIcon)
            setOnClickListener {
                requireActivity().onBackPressed()
            }
        }

        inputTitleRelativeLayout = view.findViewById(R.id.inputTitleRelativeLayout)

        inputTitleTextView = view.findViewById<TypeWriterTextView>(R.id.inputTitleTextView).apply {
            getTextView().apply {
                setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.ic_aimessage_i, 0
                )
                compoundDrawablePadding = ScreenUtils.dp2px(5.0f)
                setTextColor(Color.BLACK)
                textSize = 16.0f

                setTypeface(
                    Typeface.createFromAsset(
                        AppState.getApplication().assets, "fonts/ProximaNova-SemiBold.otf"
                    ), Typeface.BOLD
                )
                val title = TipState.tipHelper?.promptInputTitle
                    ?: resources.getString(R.string.aimessage_input_title)
                text = title
                // Returning false leaves every touch to the view's normal handling.
                setOnTouchListener { _, _ -> false }
                // Index 2 of compoundDrawables is the right-hand slot in left, top, right, bottom
                // order: the info icon set above, tinted black here.
                compoundDrawables.getOrNull(2)?.setColorFilter(
                    resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP
                )
                setPadding(0, 0, 0, 0)
            }
        }
        inputDescTextView = view.findViewById<TypeWriterTextView>(R.id.inputDescTextView).apply {
            getTextView().apply {
                setTextColor(Color.BLACK)
                textSize = 14.0f
                typeface = Typeface.createFromAsset(
                    AppState.getApplication().assets, "fonts/ProximaNova-MediumIt.otf"
                )
                text = TipState.tipHelper?.inputDescription
                    ?: resources.getString(R.string.aimessage_input_desc)
                setPadding(0, 0, 0, 0)
            }
        }
        inputEditText = view.findViewById<EditText>(R.id.inputEditText).apply {
            textSize = 16.0f
            typeface =
                Typeface.createFromAsset(AppState.getApplication().assets, "fonts/ProximaNova-Medium.otf")
            imeOptions = EditorInfo.IME_ACTION_DONE
            setOnEditorActionListener(EditorActionListener(this@AIMessageFragment))
            addTextChangedListener(InputTextWatcher(this@AIMessageFragment))
            // The hit area is a strip at the right edge, inside the right padding, as wide as the
            // drawable. Example: width 600, paddingRight 20 and a 48 px icon make any release at x
            // >= 532 clear the input; returning true consumes that event.
            setOnTouchListener { _, event ->
                // a tap on the right-hand clear icon empties the input
                val clearDrawable = compoundDrawables.getOrNull(2)
                if (event.action == MotionEvent.ACTION_UP && clearDrawable != null &&
                    event.x >= width - paddingRight - clearDrawable.bounds.width()
                ) {
                    clearInputText()
                    true
                } else {
                    false
                }
            }
        }

        getAnotherMsgTextView = view.findViewById(R.id.getAnotherMsgTextView)
        // Starts with the get-the-message label and the wand icon until options arrive.
        updateGetAnotherText(false)

        getAnotherMsgLinearLayout =
            view.findViewById<LinearLayout>(R.id.getAnotherMsgLinearLayout).apply {
                setOnClickListener {
                    realGetMessage()
                }
            }

        listTitleTextView = view.findViewById(R.id.listTitleTextView)

        disableScrollLayoutManager = DisableScrollLayoutManager(requireContext())
        textOptionRecyclerView = view.findViewById<RecyclerView>(R.id.textOptionRecyclerView).apply {
            layoutManager = disableScrollLayoutManager
            addOnScrollListener(RecyclerScrollListener())
        }
        // SendMessageAction and AnimationStateListener receive this fragment and call back into
        // its public members.
        aiMessageTextOptionAdapter = MessageAdapter().apply {
            messageActionListener = SendMessageAction(this@AIMessageFragment)
            animListener = AnimationStateListener(this@AIMessageFragment)
        }
        textOptionRecyclerView.apply {
            adapter = aiMessageTextOptionAdapter
            scrollToPosition(50000)
            visibility = View.INVISIBLE
            addItemDecoration(SpacingItemDecoration(this@AIMessageFragment.context))
            // Attaching also installs the helper as the list's fling listener, which is where
            // findTargetSnapPosition gets called.
            snapHelper.attachToRecyclerView(this)
            visibility = View.VISIBLE
        }
        ItemClickSupport.addTo(textOptionRecyclerView)
            .setOnItemClickListener(ItemClickSupport.OnItemClickListener { _, _, _ -> })

        emptyTextView = view.findViewById(R.id.emptyTextView)

        confirmTextView = view.findViewById<TextView>(R.id.confirmTextView).apply {
            typeface = Typeface.createFromAsset(
                AppState.getApplication().assets, "fonts/ProximaNova-SemiBold.otf"
            )
            text = TipState.tipHelper?.ctaBtnName
                ?: resources.getString(R.string.aimessage_text_confirm_button)
            // The selected message goes back; with none selected the callback is skipped.
            setOnClickListener {
                aiMessageTextOptionAdapter.selectedMessage?.message?.let { messageText -> onTextSelected(messageText) }
            }
        }
        confirmDescTextView = view.findViewById<TextView>(R.id.confirmDescTextView).apply {
            typeface = Typeface.createFromAsset(
                AppState.getApplication().assets, "fonts/ProximaNova-SemiBold.otf"
            )
            text = TipState.tipHelper?.ctaNameDescription
                ?: resources.getString(R.string.aimessage_text_confirm_desc)
        }

        // Confirm controls stay hidden until a list with items arrives.
        setConfirmVisible(false)
        animWrapper = view.findViewById(R.id.animWrapper)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs only after onCreateView has bound every view, since the first load writes the input
        // hint.
        loadTextOptions(true)
    }

    override fun onDestroyView() {
        // clear disposes the held subscriptions but, unlike dispose, leaves the container able to
        // accept new ones if the view is created again.
        disposables.clear()
        super.onDestroyView()
    }

    // INVISIBLE rather than GONE keeps the space of both views in the layout.
    private fun setConfirmVisible(isVisible: Boolean) {
        confirmTextView.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
        confirmDescTextView.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
    }

    @SuppressLint("SetTextI18n")
    fun updateListTitle(position: Int) {
        listTitleTextView.visibility = if (position < 0) View.INVISIBLE else View.VISIBLE
        listTitleTextView.typeface = Typeface.createFromAsset(
            AppState.getApplication().assets, "fonts/ProximaNova-SemiBold.otf"
        )
        listTitleTextView.text = "Message ${position + 1} of ${aiMessageTextOptionAdapter.itemCount}"
    }

    // true gives the get-another label with the reload icon, false the get-the-message label with
    // the wand icon; either icon goes in the left slot, tinted white.
    private fun updateGetAnotherText(isGetAnother: Boolean) {
        getAnotherMsgTextView.text = if (isGetAnother)
            TipState.tipHelper?.btnGetAnotherMessage
                ?: resources.getString(R.string.aimessage_text_get_another_message)
        else
            TipState.tipHelper?.btnGetTheMessage
                ?: resources.getString(R.string.aimessage_text_get_the_message)
        getAnotherMsgTextView.setCompoundDrawablesWithIntrinsicBounds(
            if (isGetAnother) resources.getDrawable(R.drawable.ic_aimessage_prompt_reload)
                .apply { setColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP) }
            else resources.getDrawable(R.drawable.ic_aimessage_prompt_magic_wand)
                .apply {
                    setColorFilter(
                        resources.getColor(R.color.white),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }, null, null, null
        )
    }

    // Tints the text and whatever icon sits in the left slot, using one color resource when
    // enabled and another when disabled, so it acts on the icon set by the latest
    // updateGetAnotherText call.
    fun updateGetAnotherColor(isEnabled: Boolean) {
        val color =
            if (isEnabled) R.color.bt_white_87 else R.color.color_text_get_another_msg_button_disable
        getAnotherMsgTextView.compoundDrawables.getOrNull(0)?.setColorFilter(
            resources.getColor(color),
            PorterDuff.Mode.SRC_ATOP
        )
        getAnotherMsgTextView.setTextColor(resources.getColor(color, null))
    }

    // A new message, which is the placeholder in this fragment, is inserted at index 0. A
    // replacement becomes selected, removes the placeholder when present and goes in at index 0,
    // reported with notifyItemChanged and the adapter's payloadKey. Then the list is trimmed to
    // maxResultsCount (default 10) from the end, and the title, scroll position and confirm
    // controls move to the first item.
    private fun addMessage(message: ChatGPTMessage?, isNewMessage: Boolean) {
        if (message == null) return
        if (isNewMessage) {
            aiMessageTextOptionAdapter.run {
                items.add(0, message)
                notifyItemInserted(0)
            }
        } else {
            aiMessageTextOptionAdapter.run {
                selectedMessage = message
                if (items.contains(placeholderMessage)) {
                    items.remove(placeholderMessage)
                }
                items.add(0, message)
                notifyItemChanged(0, payloadKey)
            }
        }
        // Example: with the default cap of 10, an insert that makes 11 items removes index 10;
        // items.size is then 10, the removed index, which is the position reported.
        if (aiMessageTextOptionAdapter.itemCount > (TipState.tipHelper?.maxResultsCount
                ?: 10)
        ) {
            aiMessageTextOptionAdapter.apply {
                items.removeAt(items.size - 1)
                notifyItemRemoved(aiMessageTextOptionAdapter.items.size)
            }
        }
        updateListTitle(0)
        scrollToCenter(textOptionRecyclerView, 0)
        setConfirmVisible(aiMessageTextOptionAdapter.itemCount > 0)

        // Only replacements switch the button label, so it stays unchanged while the placeholder
        // is pending.
        if (!isNewMessage) {
            updateGetAnotherText(aiMessageTextOptionAdapter.itemCount > 0)
        }

    }

    // On the first load, preloads the howItWorks image into Glide's cache and uses the first
    // prompt example as the input hint. Every call then asks ChatRepository.getListChanges for up
    // to maxResultsCount (default 10) stored options for the product and passes the result, with
    // the first-load flag, to RefreshOptionsAction. requestChatMessage's error handler calls this
    // again with false when the list is empty.
    @SuppressLint("CheckResult")
    fun loadTextOptions(isFirstTimeLoad: Boolean) {
        if (isFirstTimeLoad) {
            Glide.with(AppState.getApplication()).load(TipState.tipHelper?.howItWorks)
                .preload()
            hintList?.getOrNull(0)?.let {
                inputEditText.hint = it.prompt
            }
        }

        messageArguments?.let { messageArguments ->
            disposables.add(repoAsync(
                ChatRepository.getListChanges(
                    TipState.tipHelper?.maxResultsCount ?: 10,
                    messageArguments.productId.toInt().toString()
                )
            )
                .subscribe(
                    RefreshOptionsAction(this, isFirstTimeLoad)
                ))
        }
    }

    @SuppressLint("CheckResult")
    private fun requestChatMessage(inputText: String?) {
        // The maximum length (the font's char_max_length, weightLevel) comes from the first frame
        // whose fontFamily equals fontName, otherwise from the first such frame node; with neither,
        // DEFAULT_VALUE (no limit of the card's).
        val pageLayout = AppSettings.getInstance().getPageLayout(messageArguments?.cardTemplateName)
        messageArguments?.run {
            val request = GetChatGPTMessageReq(
                prompt = inputText.orEmpty(),
                subProductOptionId = subProductOptionId,
                categoryId = productId.toInt().toString(),
                cardType = cardType,
                fontName = fontName,
                templateName = cardTemplateName,
                maxLength = (pageLayout.frames?.firstOrNull {
                    TextUtils.equals(
                        it.fontFamily,
                        fontName
                    )
                }
                    ?: pageLayout.frameNodes?.firstOrNull {
                        TextUtils.equals(
                            it.fontFamily,
                            fontName
                        )
                    })?.weightLevel ?: DEFAULT_VALUE
            )
            // the wand animation plays only while the flag is set, which is cleared here
            val wandAnimation = if (TipState.showWandAnimation) {
                TipState.showWandAnimation = false
                animWrapper.wandLottie.visibility = View.VISIBLE
                animWrapper.wandLottie.playAnimation()
                // Completes when the animation's end callback fires; it never emits an item.
                Observable.create<Any> { emitter ->
                    animWrapper.wandLottie.addAnimatorListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            emitter.onComplete()
                        }
                    })
                }
            } else {
                // Completes at once, so no animation precedes the request.
                Observable.create<Any> { emitter ->
                    emitter.onComplete()
                }
            }
            // Both observables come from responseHandler, which reports the states handled by the
            // listener set in onCreate; each subscription is added to disposables.
            val wandObservable = responseHandler.startFirst(wandAnimation)
            val requestObservable =
                responseHandler.startRequest(ChatRepository.getChatGPTMessage(request))
            disposables.add(wandObservable.subscribe())

            disposables.add(requestObservable
                .subscribe({ lastInputText = inputText }) { e ->
                    Logger.e(
                        "AIMessageFragment",
                        e.message
                    )
                    // requireActivity throws once the fragment is detached; the catch keeps the
                    // lines after the dialog running in that case.
                    try {
                        AlertDialog.Builder(requireActivity()).run {
                            setTitle("")
                            setMessage(
                                if (e is ChatGTPNetException && !TextUtils.isEmpty(e.message)) {
                                    e.message
                                } else {
                                    TipState.tipHelper?.chatgptNetworkError
                                }
                            )
                            setPositiveButton(
                                resources.getString(R.string.ok)
                            ) { _, _ -> }
                            setCancelable(true)
                            show()
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    getAnotherMsgLinearLayout.isEnabled = true
                    updateGetAnotherColor(true)
                    if (aiMessageTextOptionAdapter.itemCount == 0) {
                        loadTextOptions(false)
                    }
                })
        }
    }

    // With no network it shows the network error dialog; with an empty trimmed input it shows the
    // empty-prompt alert, whose OK resets lastInputText; otherwise it sends the trimmed text and
    // hides the keyboard. Any exception, such as requireContext on a detached fragment, is printed
    // and goes no further.
    fun submitInput() {
        try {
            if (!WebUtils.isNetworkAvailable(requireContext())) {
                AlertDialog.Builder(requireActivity())
                    .setTitle("")
                    .setMessage(
                        TipState.tipHelper?.chatgptNetworkError
                    )
                    .setPositiveButton(
                        resources.getString(R.string.ok)
                    ) { _, _ -> }
                    .setCancelable(true)
                    .show()
                return
            }
            var inputText = inputEditText.text.toString().trim()
            if (TextUtils.isEmpty(inputText)) {
                AlertDialog.Builder(requireActivity())
                    .setTitle("")
                    .setMessage(
                        TipState.tipHelper?.emptyPromptAlertMessage
                            ?: resources.getString(R.string.aimessage_input_empty_alert)
                    )
                    .setPositiveButton(
                        resources.getString(R.string.ok)
                    ) { dialog, id -> lastInputText = "" }
                    .setCancelable(true)
                    .show()
                return
            }
            if (TextUtils.isEmpty(inputText)) {
                inputText = inputEditText.hint.toString()
            }

            requestChatMessage(inputText)
            ScreenUtils.hideSoftKeyboard(context, inputEditText)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun release() {
    }

    companion object {
        private const val DEFAULT_VALUE = 0

        @JvmStatic
        fun newInstance(bundle: AIMessageArguments, onTextSelected: (String) -> Unit): AIMessageFragment {
            val messageFragment = AIMessageFragment(onTextSelected = onTextSelected)
            val arguments = Bundle()
            arguments.putParcelable(
                "fragment_argument",
                Parcels.wrap(bundle)
            )
            messageFragment.arguments = arguments
            return messageFragment
        }
    }
}
