package com.obmetia.cdflehu.network.api

/**
 * Request body of NetBaseApiService.searchBarCode: the code read by the scanner.
 */
data class SearchBarCodeReq(val barCode: String)
