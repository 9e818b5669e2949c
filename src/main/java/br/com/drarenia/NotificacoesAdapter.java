/*
 * Binds a list of notification entries to cards showing each title and the relative age of its
 * date; tapping a card opens MainActivity on that entry's post. The list is kept by reference, so
 * the item count always reflects its current size.
 */
package br.com.drarenia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class NotificacoesAdapter extends RecyclerView.Adapter<NotificacoesAdapter.NotificacoesAdapterViewHolder> {

    private List<NotificacoesList> itemList;
    private Context mCtx;

    public NotificacoesAdapter(Context mCtx, List<NotificacoesList> itemList) {
        this.mCtx = mCtx;
        this.itemList = itemList;

    }


    @Override
    public NotificacoesAdapterViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The layout is inflated without a parent, so the layout parameters of its root element
        // are not applied.
        View view = LayoutInflater.from(mCtx).inflate(R.layout.notificacao_list, null);
        return new NotificacoesAdapterViewHolder(view);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(NotificacoesAdapterViewHolder holder, int position) {
        final NotificacoesList item = itemList.get(position);
        holder.texto.setText(item.getTitle());

        // Dates pass through the same relative-time helper the ad checks use; the raw value is
        // also logged under "TEMPO".
        holder.tempo.setText(RelativeTime.obterTempoRelativo(item.getDate(),mCtx));

        Log.d("TEMPO",item.getDate());

        holder.cardLst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MainActivity reads "id_post" in loadContent and opens site_url + "?p=" + id when
                // the id is positive.
                Intent it = new Intent(mCtx,MainActivity.class);
                it.putExtra("id_post",item.getPost_id());
                mCtx.startActivity(it);
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    class NotificacoesAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView texto,tempo;
        CardView cardLst;

        public NotificacoesAdapterViewHolder(View view) {
            super(view);
            texto = view.findViewById(R.id.texto);
            tempo = view.findViewById(R.id.tempo);
            cardLst = view.findViewById(R.id.cardLst);
        }

        @Override
        public void onClick(View v) {

        }
    }

}
