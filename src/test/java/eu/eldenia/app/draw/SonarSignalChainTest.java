package eu.eldenia.app.draw;

import static org.junit.Assert.assertEquals;

import com.lanreren.deeper.presentation.SonarDataCharacteristic;
import com.lanreren.deeper.presentation.SonarSignal;

import eu.eldenia.app.draw.util.Subsequence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SonarSignalChainTest {

    private static SonarSignal[] signals(int from, int count) {
        SonarSignal[] result = new SonarSignal[count];
        for (int i = 0; i < count; i++) {
            result[i] = new SonarSignal(SonarDataCharacteristic.limitedRange, from + i, null, null, null, 0, from + i, 0f);
        }
        return result;
    }

    private static String depths(Object[] items) {
        StringBuilder sb = new StringBuilder();
        for (Object s : items) sb.append((int) ((SonarSignal) s).getDepth()).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void keepsTheNewestSignalsInOrderWhenItWrapsAround() {
        SonarSignalChain chain = new SonarSignalChain(5);
        chain.append(signals(1, 3), 0, 3);
        chain.append(signals(4, 4), 0, 4);
        assertEquals(5, chain.size2());
        assertEquals("3 4 5 6 7", depths(chain.toArray()));
        assertEquals(7f, chain.newest().getDepth(), 0f);

        Subsequence<SonarSignal> lastTwo = new Subsequence<>(chain, 3, 2);
        assertEquals(6f, lastTwo.get(0).getDepth(), 0f);
        assertEquals(7f, lastTwo.get(1).getDepth(), 0f);
    }
}
