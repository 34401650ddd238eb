package eu.eldenia.app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * The month's fishing forecast on tablets: a column for each day, its hours from top to bottom, shaded by their rate;
 * on top the day's moon and a dot for each point of its rating.
 */
public class EvaluationDiagram extends View {

    private final Paint paint = new Paint();
    private int daysCount;
    private EvaluationTableView.ForecastData[] data;

    public EvaluationDiagram(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDaysCount(int daysCount) {
        this.daysCount = daysCount;
        invalidate();
    }

    public void setData(EvaluationTableView.ForecastData[] data) {
        this.data = data;
        invalidate();
    }

    public boolean hasData() {
        return data != null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || daysCount == 0) {
            return;
        }
        float width = (float) getWidth() / daysCount;
        float top = width * 1.5F;
        for (int day = 0; day < data.length; day++) {
            float left = day * width;
            double[] rates = data[day].rates;
            float height = (getHeight() - top) / rates.length;
            for (int hour = 0; hour < rates.length; hour++) {
                paint.setColor(0x33B5E5 | ((int) (255 * rates[hour]) << 24));
                canvas.drawRect(left, top + hour * height, left + width - 1, top + (hour + 1) * height, paint);
            }
            Drawable moon = data[day].moonPhase == 0 ? null : getContext().getDrawable(data[day].moonPhase);
            if (moon != null) {
                moon.setBounds((int) left, 0, (int) (left + width), (int) width);
                moon.draw(canvas);
            }
            paint.setColor(0xFFF55600);
            for (int point = 0; point < data[day].visibleCount; point++) {
                canvas.drawCircle(left + width * (point + 1) / 5, width * 1.25F, width / 12, paint);
            }
        }
    }
}
