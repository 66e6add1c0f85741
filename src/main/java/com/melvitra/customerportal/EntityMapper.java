/*
 * Converts both ways between entity type E and DTO type D; map and mapToEntity apply the
 * single-item methods to each list element in order and return a new list.
 */
package com.melvitra.customerportal;

import java.util.ArrayList;
import java.util.List;

interface EntityMapper<E, D> {

  D mapTo(E entity);

  E mapFrom(D dto);

  default List<D> map(List<E> entityList) {
    final List<D> result = new ArrayList<>(entityList.size());
    for (E e : entityList) {
      result.add(mapTo(e));
    }
    return result;
  }

  default List<E> mapToEntity(List<D> dtoList) {
    final List<E> result = new ArrayList<>(dtoList.size());
    for (D d : dtoList) {
      result.add(mapFrom(d));
    }
    return result;
  }

}
