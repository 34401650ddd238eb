package eu.eldenia.app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A day's fishing rates (0..1, one for each hour) as bars across its row of the calendar.
 */
public class EvaluationPhoneDiagram extends View {

    private final Paint paint = new Paint();
    private double[] rates;

    public EvaluationPhoneDiagram(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x8033B5E5);
    }

    public void setRatesArray(double[] rates) {
        this.rates = rates;
        invalidate();
    }

    public boolean hasRates() {
        return rates != null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (rates == null) {
            return;
        }
        float width = (float) getWidth() / rates.length;
        for (int i = 0; i < rates.length; i++) {
            canvas.drawRect(i * width, (float) (getHeight() * (1 - rates[i])), (i + 1) * width - 1, getHeight(), paint);
        }
    }
}
