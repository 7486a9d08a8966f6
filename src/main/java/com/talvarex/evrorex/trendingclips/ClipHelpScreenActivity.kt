/*
 * Shows a full-screen, title-less help page that lists five image-and-text entries in a vertical
 * RecyclerView, closed by either a back button or a close label. onCreate sets the window options
 * first, then inflates the binding and styles the close label with a bundled font. It then
 * attaches a LinearLayoutManager and the nested adapter. The adapter keeps two parallel arrays
 * indexed by adapter position, so each position maps to one drawable and one string.
 */
package com.talvarex.evrorex.trendingclips

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talvarex.evrorex.R
import layouts.ClipHelpScreenBinding

class ClipHelpScreenActivity : AppCompatActivity() {
        private lateinit var binding: ClipHelpScreenBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature must run before any content is set, or the framework throws, so it
        // comes ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        binding = ClipHelpScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The font is loaded from the app's assets each time this screen is created.
        var typeface = Typeface.createFromAsset(
            assets,
            "clips_trendz_new.ttf"
        )
        binding.closeText.setTypeface(typeface)
        binding.closeText.setOnClickListener { onCloseClicked(this, it) }
        val layoutManager = LinearLayoutManager(this)
        binding.helpList.layoutManager = layoutManager
        // Turning off nested scrolling stops the list from dispatching nested scroll events to a
        // scrolling parent.
        binding.helpList.isNestedScrollingEnabled = false
        val clipHelpAdapter = ClipHelpAdapter(this)
        binding.helpList.adapter = clipHelpAdapter
        binding.backButton.setOnClickListener { onBackClicked(this, it) }
    }
   /**
    * Both handlers end this activity through the instance passed in, returning to whichever screen
    * started it.
    */
   private fun onBackClicked(clipHelpScreenActivity: ClipHelpScreenActivity, view: View?) {
            clipHelpScreenActivity.finish()
        }
    private fun onCloseClicked(clipHelpScreenActivity: ClipHelpScreenActivity, view: View?) {
            clipHelpScreenActivity.finish()
        }
    class ClipHelpAdapter(private  val context: Context):RecyclerView.Adapter<ClipHelpAdapter.ClipHelpViewHolder>(){
        /**
         * imageIds and texts are parallel. Entry i of each belongs to row i, so adding a row means
         * extending both arrays and getItemCount, or bindHolder indexes past an array's end.
         */
        private  val imageIds=intArrayOf(R.drawable.new_clip_help_1,
            R.drawable.clip_help2,R.drawable.clip_help3,R.drawable.clip_help4,R.drawable.clip_help5)
          /**
           * The strings are resolved once, when the adapter is built, using the given context's
           * resources.
           */
          private val texts= arrayOf(
              context.resources.getString(R.string.clip_help_1),
              context.resources.getString(R.string.clip_help_2),
              context.resources.getString(R.string.clip_help_3),
              context.resources.getString(R.string.clip_help_4),
              context.resources.getString(R.string.clip_help_5))
        override fun getItemId(position: Int): Long {
            return super.getItemId(position)
        }

        /**
         * The default returns 0 for every position, so onCreateViewHolder always takes its first
         * branch.
         */
        override fun getItemViewType(position: Int): Int {
            return super.getItemViewType(position)
        }

        class ClipHelpViewHolder(view:View):RecyclerView.ViewHolder(view){
            /**
             * The !! throws during holder creation if the row layout lacks either id.
             */
            val imageView: ImageView =view.findViewById<ImageView>(R.id.help_clips)!!
            val textView: TextView =view.findViewById<TextView>(R.id.help_clips_text)!!
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClipHelpViewHolder {
            val inflater:View
            if(viewType==0){
                // attachToRoot is false because RecyclerView attaches rows itself; parent only
                // supplies the layout params.
                inflater= LayoutInflater.from(context).inflate(R.layout.adapter_help_screen_clips,parent,false)
                       val view:ClipHelpViewHolder=ClipHelpViewHolder(inflater)

                return view }

            else{
                inflater= LayoutInflater.from(context).inflate(R.layout.adapter_help_screen_clips,parent,false)
                val view:ClipHelpViewHolder=ClipHelpViewHolder(inflater)

                return view
            }
        }

        override fun onBindViewHolder(holder: ClipHelpViewHolder, position: Int) {
            bindHolder(holder,position)
        }
        /**
         * Rows are recycled, so margins are reset on every bind. For example, a holder bound at
         * position 0 gets (dp20, 0, 0, 0), and if it is reused at position 2 it gets (dp20, 0,
         * dp20, 0).
         */
        fun bindHolder(holder: ClipHelpViewHolder, holderPosition: Int){
            // The first item only gets a start margin, the others get start and end margins
            if(holderPosition==0){
                // If the image's params don't support margins, the margin step is skipped, but the
                // image and text are still set.
                if (holder.imageView.layoutParams is ViewGroup.MarginLayoutParams) {
                    val params = holder.imageView.layoutParams as ViewGroup.MarginLayoutParams
                    params.setMargins(
                        context.resources.getDimensionPixelSize(R.dimen.dp20), 0, 0, 0
                    )
                    holder.imageView.requestLayout() // Trigger layout refresh
                }
                holder.imageView.setImageResource(imageIds[holderPosition])
                holder.textView.text=texts[holderPosition].toString()
            }else{
                if (holder.imageView.layoutParams is ViewGroup.MarginLayoutParams) {
                    val params = holder.imageView.layoutParams as ViewGroup.MarginLayoutParams
                    params.setMargins(context.resources.getDimensionPixelSize(R.dimen.dp20), 0, context.resources.getDimensionPixelSize(R.dimen.dp20), 0)
                    holder.imageView.requestLayout() // Trigger layout refresh
                }
                holder.imageView.setImageResource(imageIds[holderPosition])
                holder.textView.text=texts[holderPosition].toString()
            }
        }
        override fun getItemCount(): Int {
            // The fixed count of five matches the length of both arrays.
            return 5;
        }

    }


}
