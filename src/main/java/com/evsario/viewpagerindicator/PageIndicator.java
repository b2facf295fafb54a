package com.evsario.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * Интерфейс, используемый для связи {@link android.support.v4.view.ViewPager} и индикатора страниц.
 *
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * Связывание с указанным ViewPager.
     *
     * @param view - ViewPager для связывания
     */
    void setViewPager(ViewPager view);

    /**
     * Связывание с указанным ViewPager.
     *
     * @param view        - ViewPager для связывания
     * @param initialPosition - начальная позиция для отображения
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * Установить текущий элемент в ViewPager.
     *
     * @param item - индекс нужной страницы
     */
    void setCurrentItem(int item);

    /**
     * Установить слушатель.
     *
     * @param listener - слушатель события изменения ViewPager
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Уведомляет основной ViewPager
     * Это необходимо сделать, когда изменяется общее число
     * страниц, это может произойти если PagerAdapter вернет
     * {@link android.support.v4.view.PagerAdapter#POSITION_NONE} из {@link android.support.v4.view.PagerAdapter#getItemPosition(Object) getItemPosition}
     */
    void notifyDataSetChanged();

}
