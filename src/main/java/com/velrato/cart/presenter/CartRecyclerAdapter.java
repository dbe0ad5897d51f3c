/*
 * Binds cart items into rows that show a thumbnail, a cleaned name, the quantity, the list price
 * with CartActivity's static currency symbol, and a nested list of the item's options. Each row's
 * remove icon passes the cart id and that row's item id to the hosting context. That context must
 * implement OnCartItemRemoveClickListener.
 */
package com.velrato.cart.presenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrato.R;
import com.velrato.app.Utils;
import com.velrato.cart.listener.OnCartItemRemoveClickListener;
import com.velrato.cart.view.CartActivity;
import com.velrato.model.CartItem;
import com.velrato.model.CartItemOption;

import java.util.ArrayList;
import java.util.List;

public class CartRecyclerAdapter extends RecyclerView.Adapter<CartRecyclerAdapter.CartItemViewHolder> {

    private Context context;
    /**
     * Held by reference, so the owner's list and this adapter see the same items.
     */
    private List<CartItem> cartArrayList;
    /**
     * Passed unchanged with every removal request.
     */
    private String cartId;

    public CartRecyclerAdapter(Context ctx, String cartId, List<CartItem> cartArrayList) {
        this.context = ctx;
        this.cartId = cartId;
        this.cartArrayList = cartArrayList;
    }

    @NonNull
    @Override
    public CartItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_child_item, parent, false);
        return new CartItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CartItemViewHolder holder, int position) {
        Utils.loadThumb(context, cartArrayList.get(position).getImage_url(), holder.pdtImage);
        // The regex matches the literal text backslash-r-backslash-n, not a real line break, so
        // escaped line-break text stored in the name is stripped before trimming.
        holder.productName.setText(cartArrayList.get(position).getName().replaceAll("\\\\r\\\\n", "").trim());
        holder.productQuantity.setText(String.valueOf(cartArrayList.get(position).getQuantity()));

        // Reads the static symbol that CartActivity sets when it processes cart data, so the
        // activity must set it before any row binds.
        String value = CartActivity.currencySymbol + Utils.formatFigure(String.valueOf(cartArrayList.get(position).getList_price()));
        holder.productAmount.setText(value);

        // The context cast throws ClassCastException on click if the context does not implement
        // the listener. The position is read at click time, not captured at bind, so it names the
        // item currently in that row; a row being removed or rebound has none and ignores the tap.
        holder.remove.setOnClickListener(v -> {
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                ((OnCartItemRemoveClickListener) context).onCartItemRemoveClicked(cartId, cartArrayList.get(holder.getAdapterPosition()).getId());
            }
        });

        // A missing options list is treated as empty, which hides the nested list below.
        ArrayList<CartItemOption> optionArrayList = cartArrayList.get(position).getOptions();
        if (optionArrayList == null) {
            optionArrayList = new ArrayList<>();
        }

        // A new nested adapter and layout manager are set on every bind, because a recycled holder
        // may still show another item's options.
        if (optionArrayList.size() > 0) {
            holder.productVariants.setVisibility(View.VISIBLE);
            CartVariantRecyclerAdapter adapter = new CartVariantRecyclerAdapter(optionArrayList);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            holder.productVariants.setLayoutManager(linearLayoutManager);
            holder.productVariants.setAdapter(adapter);
            holder.productVariants.setHasFixedSize(true);
            holder.productVariants.setNestedScrollingEnabled(false);
        } else {
            // INVISIBLE, unlike GONE, keeps the space the nested list takes in the row layout.
            holder.productVariants.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public int getItemCount() {
        // The row count follows the shared list's current size.
        return cartArrayList.size();
    }

    class CartItemViewHolder extends RecyclerView.ViewHolder {
        private final ImageView pdtImage;
        private final TextView productName;
        private final RecyclerView productVariants;
        private final TextView productQuantity;
        private final TextView productAmount;
        private final ImageView remove;

        /**
         * Looks up the child views once per holder, so binding does not repeat findViewById.
         */
        CartItemViewHolder(View itemView) {
            super(itemView);
            pdtImage = itemView.findViewById(R.id.product_image);
            productName = itemView.findViewById(R.id.productname);
            productAmount = itemView.findViewById(R.id.prod_amount);
            productQuantity = itemView.findViewById(R.id.productqty);
            productVariants = itemView.findViewById(R.id.variant_types);
            remove = itemView.findViewById(R.id.remove);
        }
    }
}
