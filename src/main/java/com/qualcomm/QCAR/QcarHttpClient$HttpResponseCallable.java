package com.qualcomm.QCAR;
