/*
 * Contract for loaders that enrich a batch of logged records with external data.
 */
package cht.bss.externalcheck.bo;

import cht.bss.externalcheck.po.CSLogDataPO;

import java.util.List;

/**
 * 匯入外部資料
 */
public interface ImportExternalData {

	public void getExternalData(List<CSLogDataPO> csLogDataPOs) throws Exception;
}
