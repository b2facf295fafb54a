package com.evsario.viewpagerindicator;

/**
 * Интерфейс используется для указания адаптера индикатора страниц.
 *
 */
public interface IconPagerAdapter {
    /**
     * Возвращает ID ресурса, для того, чтобы отобразить его
     * в качестве иконки в индикаторе страниц.
     *
     * @param index позиция фрагмента, начиная с 0
     * @return id драwable с изображением
     */
    int getIconResId(int index);

    /**
     * @return количество страниц
     */
    int getCount();
}
