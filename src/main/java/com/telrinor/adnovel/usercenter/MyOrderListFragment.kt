/*
 * Shows a list of the user's orders, with a back button. BaseListFragment gets its data through
 * the two getters. They return the fragment-scoped MyOrderListViewModel and the inner Adapter,
 * both created in initViewModelAndAdapter. The adapter binds each OrderDTO from its data set into
 * an item_myorder row and keeps the DTO on the ViewHolder.
 */
package com.telrinor.adnovel.usercenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.BaseListFragment
import com.telrinor.adnovel.global.PageableAdapter
import com.telrinor.adnovel.http.OrderDTO
import com.telrinor.adnovel.viewmodel.MyOrderListViewModel
import com.telrinor.adnovel.viewmodel.PageableViewModel

import java.text.SimpleDateFormat

class MyOrderListFragment:BaseListFragment<MyOrderListFragment.ViewHolder, OrderDTO>() {
    lateinit var viewModel: MyOrderListViewModel
    lateinit var adapter: MyOrderListFragment.Adapter

    /**
     * Both getters read lateinit fields, so initViewModelAndAdapter has to run before either is
     * called, or Kotlin throws UninitializedPropertyAccessException.
     */
    override fun getPageableViewModel(): PageableViewModel<OrderDTO> {
        return viewModel
    }

    override fun getPageableAdapter(): PageableAdapter<ViewHolder, OrderDTO> {
        return adapter
    }

    override fun initViewModelAndAdapter() {
        // ViewModelProviders.of(this) scopes the view model to this fragment, so it survives
        // configuration changes, while a new Adapter is built on every call.
        viewModel = ViewModelProviders.of(this).get(MyOrderListViewModel::class.java)
        adapter = Adapter()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_myorderlist, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The back button defers to the host activity; if the fragment is detached, activity is
        // null and the tap does nothing.
        requireView().findViewById<FrameLayout>(R.id.backButton).setOnClickListener {
            activity?.onBackPressed()
        }

    }

    inner class Adapter: PageableAdapter<MyOrderListFragment.ViewHolder, OrderDTO>() {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
        override fun onCreateViewHolder(itemView: View): MyOrderListFragment.ViewHolder {
            return MyOrderListFragment.ViewHolder(
                itemView
            )
        }

        override fun getItemLayout(): Int {
            return R.layout.item_myorder
        }

        /**
         * Reads the item at position from the adapter's data set and fills four TextViews. Amount
         * goes through Double.toString, so 12.5 shows as ¥12.5 and 12 shows as ¥12.0, and
         * created_at is shown as received.
         */
        override fun onBindViewHolder(holder: MyOrderListFragment.ViewHolder, position: Int) {
            val data = this.getDataSet()[position]
            holder.data = data
            holder.itemView.apply {
                findViewById<TextView>(R.id.titleText).text = data.detail
                findViewById<TextView>(R.id.orderIdText).text = "订单编号："+data.order_sn
                findViewById<TextView>(R.id.amountText).text = "\u00a5" + data.amount.toString()
                findViewById<TextView>(R.id.dateText).text = "创建时间：" + data.created_at
            }
        }
    }



    class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        lateinit var data:OrderDTO
    }

}
