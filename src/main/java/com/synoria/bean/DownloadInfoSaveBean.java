package com.synoria.bean;

public class DownloadInfoSaveBean {
}
