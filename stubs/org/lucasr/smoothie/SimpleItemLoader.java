// Stand-in for org.lucasr.smoothie.SimpleItemLoader (Smoothie list loader library): an ItemLoader whose
// items have one part.
package org.lucasr.smoothie;

import android.view.View;
import android.widget.Adapter;

public abstract class SimpleItemLoader<Params, Result> extends ItemLoader<Params, Result> {

	public abstract Result loadItemFromMemory(Params params);

	public abstract Result loadItem(Params params);

	public abstract void displayItem(View itemView, Result result, boolean fromMemory);

	@Override
	public int getItemPartCount(Adapter adapter, int position) {
		return 1;
	}

	@Override
	public Result loadItemPartFromMemory(Params params, int itemPart) {
		return loadItemFromMemory(params);
	}

	@Override
	public Result loadItemPart(Params params, int itemPart) {
		return loadItem(params);
	}

	@Override
	public void displayItemPart(View itemView, Result result, int itemPart, boolean fromMemory) {
		displayItem(itemView, result, fromMemory);
	}
}
