// Stand-in for org.lucasr.smoothie.ItemLoader (Smoothie list loader library, not served by any registry):
// what a loader supplies, per item and item part. ItemManager calls getItemParams and
// loadItemPartFromMemory on the UI thread, loadItemPart on a worker thread and displayItemPart on the UI
// thread.
package org.lucasr.smoothie;

import android.view.View;
import android.widget.Adapter;

public abstract class ItemLoader<Params, Result> {

	public abstract Params getItemParams(Adapter adapter, int position);

	public abstract int getItemPartCount(Adapter adapter, int position);

	public abstract Result loadItemPartFromMemory(Params params, int itemPart);

	public abstract Result loadItemPart(Params params, int itemPart);

	public abstract void displayItemPart(View itemView, Result result, int itemPart, boolean fromMemory);
}
